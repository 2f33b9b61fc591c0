/*
 * Drives one scripted server through cosmetic commands and clicks on the HUD cosmetics page. Alice
 * makes her choices once before and once after she is given the patron VIP tier, and bob is
 * refused what his phase does not reach. The checks cover the chat replies, the status that /rank
 * cosmetic prints, and the last screen dump. They also cover the flag alice's client holds for
 * bob's particles when the server stops, and the fields written to alice's profile file.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.ALICE;
import static com.solvinix.WarpsTest.BOB;
import static com.solvinix.WarpsTest.profile;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvinix.client.ClientRankData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Cosmetics: /rank cosmetic and the Cosmetics page, locked by phase until a VIP tier opens them. */
class CosmeticsTest {

    @Test
    void commandsAndTheCosmeticsPageSetWhatThePhaseOrTierAllows(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        profile(world, "alice", 2, 100);
        profile(world, "bob", 0, 100);
        // What the local client (alice) knows of bob's particles when the server stops.
        List<Boolean> bobParticlesSeenByAlice = new ArrayList<>();
        // Runs during the final "stop" step and records, from alice's side, the particles flag
        // that bob switched off by command.
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class,
                e -> bobParticlesSeenByAlice.add(ClientRankData.getPlayerParticles(BOB)));

        // Alice's page clicks run in two rounds with a status print after each: one before the
        // patron tier and one after it.
        String out = HostRun.run(world,
                "join alice", "join bob",
                "as bob /rank cosmetic aura cyan",
                "as bob /rank cosmetic bodyaura true",
                "as bob /rank cosmetic particles false",
                "key key.ranks.open", "tick", "click Cosmetiques", "tick", "screen",
                "scroll 100", "click Etincelle", "click Diamant", "scroll -100", "click Halo de prestige",
                "as alice /rank cosmetic",
                "/rank admin vip set alice patron", "tick",
                "scroll 100", "click Etincelle", "scroll -100", "click Aura corps",
                "as alice /rank cosmetic particles false",
                "as alice /rank cosmetic",
                "screen",
                "stop");

        // Bob at grade 0 lacks phase 2 for the cyan aura and phase 5 for the body aura. His
        // particles switch has no such lock.
        assertTrue(out.contains("[bob] Aura verrouillee (phase 2 requise)."), out);
        assertTrue(out.contains("[bob] Aura corps debloquee a la phase 5."), out);
        // Before the VIP tier the page leaves the phase 4 gem alone and takes the phase 1 one.
        assertTrue(out.contains("Halo: desactive (visible des la phase 3)\nParticules: active\nAura: couleur du grade\n"
                + "Gemmes: diamond\nAuras debloquees: copper lime cyan azure\n"), out);
        // The second status, printed after the tier and the second round of clicks, shows the halo
        // without its phase note, particles off and the sparkle gem.
        assertTrue(out.contains("Halo: desactive\nParticules: desactive\nAura: couleur du grade\nGemmes: sparkle\n"), out);
        // The page draws the particles toggle from what the server broadcast.
        String page = out.substring(out.lastIndexOf("COSMETIQUES"));
        // The page shows the toggle as COUPE after alice turned particles off by command, so the
        // drawn state comes from the broadcast value.
        assertTrue(page.contains("Effets (trainee + aura de sol + actions)\nCOUPE"), page);
        // Exactly one false entry means the listener ran once and alice's client had bob's
        // particles switched off.
        assertTrue(bobParticlesSeenByAlice.equals(List.of(false)), "alice sees bob's particles: " + bobParticlesSeenByAlice);

        // Each key and value pair is checked on its own, so a failure message names the missing
        // field together with the whole file.
        String saved = Files.readString(world.resolve("ranks/players/" + ALICE + ".json"));
        for (String s : new String[]{"\"glowEnabled\": false", "\"particlesEnabled\": false", "\"gemStyle\": \"sparkle\"",
                "\"bodyAura\": true", "\"vipTier\": \"patron\""}) {
            assertTrue(saved.contains(s), s + " in " + saved);
        }
        assertFalse(out.contains("Exception"), out);
    }
}
