/*
 * Checks vanish by command: the fake leave and join shown to plain players, the notices sent to
 * staff who can see vanished players, and the tab list as alice sees it. It also checks the
 * refusals for repeats, for a player without the command and for the console without a target.
 * Vanish state is saved to ranks/vanish.json, so it survives the vanished player's logout.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vanish by command and from the staff panel: the player list, the fake leave and join, the seers and the saved state. */
class VanishTest {

    @Test
    void vanishHidesFromPlayersWithoutTheSeeNode(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // alice, a plain player, is the local client: her player list shows what a non-seer sees.
        String out = HostRun.run(world,
                "join alice", "join mod", "join bob",
                "/rank admin staff set mod admin", "/rank admin staff set bob moderateur",
                "as mod /vanish on", "tab",
                "as mod /vanish on", "as alice /vanish", "/vanish",
                "as mod /vanish off", "tab",
                "/vanish bob on",
                "leave bob",
                "stop");

        // alice, a plain player, is shown a leave message for mod with his tags.
        assertTrue(out.contains("[alice] [-] [\u2605 Admin] [Naufrage] mod a quitte le serveur"), out);
        assertTrue(out.contains("[bob] [Vanish] mod est maintenant invisible."), out);
        // bob, as staff, is told of the vanish instead and gets no fake leave.
        assertFalse(out.contains("[bob] [-]"), out);
        // While mod is vanished, alice's tab list has only alice and bob, and a second "on" is
        // refused.
        assertTrue(out.contains("[tab] alice\n[tab] bob\n[mod] mod est deja en vanish."), out);
        assertTrue(out.contains("[alice] [+] [\u2605 Admin] [Naufrage] mod a rejoint le serveur"), out);
        // After "off", mod is back in the list and alice saw a fake join.
        assertTrue(out.contains("[tab] alice\n[tab] bob\n[tab] mod"), out);
        assertTrue(out.contains("[mod] mod est deja en vanish."), out);
        // alice lacks the command, so the dispatcher reports it as unknown.
        assertTrue(out.contains("[alice] Unknown command at position 6: vanish<--[HERE]"), out);
        // The console must name a player.
        assertTrue(out.contains("[Server] Precise un joueur depuis la console : /vanish <joueur> [on|off]"), out);
        assertTrue(out.contains("[Server] [Vanish] bob est maintenant invisible."), out);
        // mod, who can see vanished players, is told that vanished bob left.
        assertTrue(out.contains("[mod] [Vanish] bob s'est deconnecte (vanish)"), out);
        // bob's UUID remains in the saved file after he logs out.
        assertTrue(Files.readString(world.resolve("ranks/vanish.json")).contains(
                java.util.UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes()).toString()));
        assertFalse(out.contains("Exception"), out);
    }
}
