/*
 * Tests familiars end to end through HostRun: commands, clicks on the ranks screen and its
 * customizer, a warp into the nether, a death and a respawn. Chat lines act as markers. Before the
 * run, snapshotsOnChat registers a chat listener that stores the familiar entities of every level
 * under the text that was said. After the run, describe turns each stored snapshot into strings
 * that can be compared. The test therefore has to call snapshotsOnChat before HostRun.run and read
 * the map once the run has returned.
 */
package com.solvinix;

import static com.solvinix.WarpsTest.ALICE;
import static com.solvinix.WarpsTest.BOB;
import static com.solvinix.WarpsTest.profile;
import static com.solvinix.WarpsTest.warp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvinix.entity.FamiliarEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Familiars: /rank familier, the Familiars page and its customizer, and the entities in the levels. */
class FamiliarsTest {

    /** The familiars of every level each time someone says something in chat, by what was said. */
    static Map<String, List<FamiliarEntity>> snapshotsOnChat() {
        // A LinkedHashMap keeps the markers in the order they were said. Saying the same text
        // twice would overwrite the earlier snapshot, because put replaces the value.
        Map<String, List<FamiliarEntity>> shots = new LinkedHashMap<>();
        NeoForge.EVENT_BUS.addListener(ServerChatEvent.class, e -> {
            List<FamiliarEntity> found = new ArrayList<>();
            // Walks every level of the speaker's server, so familiars that followed alice into the
            // nether are found too.
            for (ServerLevel level : e.getPlayer().server.getAllLevels()) {
                for (Entity en : level.allEntities()) if (en instanceof FamiliarEntity f) found.add(f);
            }
            // The key is the raw text said: "chat alice nether" is stored under "nether".
            shots.put(e.getRawText(), found);
        });
        return shots;
    }

    /**
     * Each familiar becomes a line of the form "dimension variant owner xscale [name]", for
     * example "the_nether bolt alice x1.7 Rouille".
     */
    static List<String> describe(List<FamiliarEntity> familiars) {
        // The owner prints as "alice" only when it equals WarpsTest.ALICE; any other owner prints
        // "?", which is how bob's familiar appears.
        return familiars.stream().map(f -> f.level().dimension().location().getPath() + " " + f.getVariant()
                + (f.getOwnerUuid().equals(ALICE) ? " alice" : " ?") + " x" + f.getScaleMult()
                + (f.hasCustomName() ? " " + f.getCustomName().getString() : "")).toList();
    }

    @Test
    void thePageSummonsCustomizesAndTheFamiliarsFollowTheirOwner(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // alice and bob get saved profiles with different arguments, and bob also owns a nether
        // warp named Forteresse that alice later teleports to.
        profile(world, "alice", 2, 100);
        profile(world, "bob", 0, 100);
        Files.writeString(world.resolve("ranks/warps.json"), "[" + warp("00000000-0000-0000-0000-0000000000bb", BOB,
                "Forteresse", "minecraft:the_nether", 1000, 0, false, false, List.of()) + "]");
        // The listener must be registered before the run starts, or the chat markers would be
        // missed.
        Map<String, List<FamiliarEntity>> shots = snapshotsOnChat();

        // alice clicks "Geant ★" twice: once before she is made a Patron, when the size is locked,
        // and once after, before naming her familiar Rouille.
        String out = HostRun.run(world,
                "join alice", "join bob",
                "as bob /rank familier",
                "as bob /rank familier formation zigzag",
                "as bob /rank familier formation orbit", "chat bob formation", "as bob /rank familier off",
                "key key.ranks.open", "tick", "click Familiers", "tick", "screen",
                "click Familiers : caches", "tick", "chat alice summoned", "screen",
                "click Orbite",
                "click ✎", "tick", "screen", "scroll 100", "click Geant ★", "scroll -100",
                "/rank admin vip set alice patron", "tick",
                "scroll 100", "click Geant ★", "scroll -100", "type Rouille", "click Valider", "close",
                "as alice /rank familier",
                "as alice /rank warp tp Forteresse", "tick", "chat alice nether",
                "die alice", "tick", "chat alice respawned",
                "as alice /rank familier off", "tick", "chat alice off",
                "stop");

        // At phase 1, bob has the Boulon and sees the Drone locked at phase 2.
        assertTrue(out.contains("[bob] === Familiers (phase 1) ===\nEtat: caches — formation: Escadrille en V\n"
                + "  ✔ Boulon baladeur\n  🔒 Drone-rouage  (phase 2)\n"), out);
        // An unknown formation name is refused by name.
        assertTrue(out.contains("[bob] Formation inconnue: zigzag"), out);
        assertTrue(out.contains("✦ Familiers : ACTIFS"), out);
        // The customizer locks the VIP size until alice is a Patron.
        assertTrue(out.contains("TAILLE\nPetit\nNormal\nGrand\nGeant ★\n"), out);
        // A Patron gets two phases more for familiars and the VIP-only Zeppelin.
        assertTrue(out.contains("[alice] === Familiers (phase 2) ===\nEtat: ACTIFS — formation: Orbite\n"
                + "  ✔ Boulon baladeur\n  ✔ Drone-rouage\n  ✔ Chariot flottant\n  ✔ Lanterne a vapeur\n"
                + "  🔒 Ventil'familier  (phase 5)\n"), out);
        // The Zeppelin appears in alice's list only once she holds the VIP tier.
        assertTrue(out.contains("  ✔ Zeppelin Aureus (VIP)\n"), out);
        assertTrue(out.contains("[alice] Familiers ranges."), out);

        // bob never used the page: his formation summons every familiar he has.
        assertEquals(List.of("overworld bolt ? x1.0"), describe(shots.get("formation")));
        // After the page summons her pack, two overworld familiars belong to alice, both at scale
        // 1.0.
        assertEquals(List.of("overworld bolt alice x1.0", "overworld drone alice x1.0"), describe(shots.get("summoned")));
        // The warp moves the pack into the nether, and the Boulon keeps the customizer's scale
        // (1.7) and its name Rouille.
        assertEquals(List.of("the_nether bolt alice x1.7 Rouille", "the_nether drone alice x1.0"), describe(shots.get("nether")));
        // The respawn makes the pack anew.
        assertEquals(describe(shots.get("nether")), describe(shots.get("respawned")));
        // The respawned pack describes the same as before but shares no entity object with it: the
        // familiars were made anew.
        assertTrue(shots.get("respawned").stream().noneMatch(shots.get("nether")::contains));
        // After "off", no familiar is left in any level.
        assertTrue(shots.get("off").isEmpty(), describe(shots.get("off")).toString());

        String saved = Files.readString(world.resolve("ranks/players/" + ALICE + ".json"));
        assertTrue(saved.contains("\"familiarFormation\": \"orbit\""), saved);
        // The saved profile keeps the formation chosen on the page and the Boulon's customized
        // scale and name.
        assertTrue(saved.contains("\"scale\": 1.7") && saved.contains("\"name\": \"Rouille\""), saved);
        assertFalse(out.contains("Exception"), out);
    }
}
