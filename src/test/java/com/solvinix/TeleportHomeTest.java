/*
 * Runs three players through teleport requests, homes and the /discord command, with a home limit
 * of 2 written into config.json before start. The script covers self-requests, accept, deny, a
 * request whose sender leaves, and home creation up to the limit. A VIP grant lifts the limit by
 * one, and the home list, teleport and delete commands follow, so later lines depend on the homes
 * made earlier.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Teleport requests and homes, with the home limit from config and a VIP grant; /discord with no link set. */
class TeleportHomeTest {

    @Test
    void requestsAndHomesWork(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Files.createDirectories(world.resolve("ranks"));
        // Only this key is written; every other setting keeps its default.
        Files.writeString(world.resolve("ranks/config.json"), "{\"homeBaseLimit\": 2}");
        String out = HostRun.run(world,
                "join alice", "join bob", "join carl",
                "move bob 100 70 200",
                "as alice /tpa alice", "as alice /tpa bob", "as bob /tpaccept",
                "as bob /tpahere alice", "as alice /tpdeny", "as alice /tpaccept",
                "as carl /tpa bob", "leave carl", "as bob /tpaccept",
                "as bob /sethome", "move bob 5 64 5", "as bob /sethome base", "as bob /sethome trois",
                "/rank admin vip set bob bienfaiteur 30", "as bob /sethome trois",
                "as bob /homes", "move bob 0 0 0", "as bob /home base", "as bob /home nope",
                "as bob /delhome base", "as bob /delhome base", "as bob /homelist",
                "as bob /discord",
                "stop");

        // alice sending a request to herself is refused before anything is stored.
        assertTrue(out.contains("[alice] \u2726 [TP] Tu ne peux pas t'envoyer une demande a toi-meme !"), out);
        assertTrue(out.contains("[bob] \u2726 [TP] Teleportation acceptee \u2014 alice arrive !"), out);
        // bob's /tpahere to alice is refused by alice with /tpdeny.
        assertTrue(out.contains("[bob] \u2726 [TP] alice a refuse ta demande."), out);
        // Her /tpaccept right after finds nothing, so the deny removed the pending request.
        assertTrue(out.contains("[alice] \u2726 [TP] Aucune demande de teleportation en attente."), out);
        // carl left: his request is gone.
        assertTrue(out.contains("[bob] \u2726 [TP] Aucune demande de teleportation en attente."), out);
        // /sethome with no name is stored as "maison", made at bob's position 100 70 200.
        assertTrue(out.contains("[bob] \u2302 [Home] Home cree : \u2302 maison  (1/2)"), out);
        assertTrue(out.contains("[bob] \u2302 [Home] Home cree : \u2302 base  (2/2)"), out);
        // The third home is refused at the base limit of 2.
        assertTrue(out.contains("[bob] \u2302 [Home] Limite atteinte : 2 home(s)."), out);
        // After the VIP grant the same command succeeds, and the limit shown becomes 3.
        assertTrue(out.contains("[bob] \u2302 [Home] Home cree : \u2302 trois  (3/3)"), out);
        // The list shows the unnamed home at the coordinates bob had when he set it.
        assertTrue(out.contains("\u2022 \u2302 maison  100, 70, 200  (overworld)"), out);
        assertTrue(out.contains("[bob] \u2302 [Home] Teleporte a \u2302 base !"), out);
        assertTrue(out.contains("[bob] \u2302 [Home] Home supprime : \u2302 base"), out);
        // An unknown home name points the player to /homelist.
        assertTrue(out.contains("[bob] \u2302 [Home] Home introuvable : \u00ab nope \u00bb. Regarde /homelist."), out);
        assertTrue(out.contains("[bob] Aucun lien Discord configure."), out);
        assertFalse(out.contains("Exception"), out);
    }
}
