/*
 * Drives a scripted server run in which an op opens bob's objectives screen and validates one,
 * then bob validates another and removes the first. Checks the screen text, chat messages and the
 * saved player file.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /rank admin objectives opens a player's objectives; Valider and Retirer toggle them on the server. */
class AdminObjectivesScreenTest {

    @Test
    void validerThenRetirerTogglesThePlayersObjective(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        // Setting bob to echoue gives him grade 2, whose next grade is Rescape. Each "tick" lets
        // the queued packets and screen updates run before "screen" dumps the open screen.
        String out = HostRun.run(world,
                "join alice op", "join bob",
                "/rank admin set bob echoue",
                "as alice /rank admin objectives bob", "tick", "screen",
                "click Valider", "tick", "screen",
                "as bob /rank objectives",
                "click Valider", "tick", "click Retirer", "tick", "screen",
                "stop");

        // Before any click, 0 of 74 objectives are validated and the first is unchecked.
        assertTrue(out.contains("Objectifs de bob\nGrade actuel: Echoue (2/30)\nProchain grade: Rescape\nValides: 0 / 74\n"
                + "✘\nSite d'atterrissage\n[rescape]"), out);
        assertTrue(out.contains("[bob] [Ranks] Objectif valide : Site d'atterrissage"), out);
        assertTrue(out.contains("Valides: 1 / 74\n✔\nSite d'atterrissage"), out);
        assertTrue(out.contains("[bob] === Objectifs pour Rescape ===\n  ✔ Site d'atterrissage"), out);
        // The second Valider takes the next objective, then Retirer undoes the first.
        assertTrue(out.contains("Valides: 1 / 74\n✘\nSite d'atterrissage\n[rescape]\nAvoir choisi un site de base en surface degagee apres le crash, pas dans une caverne\n✔\nAbri ferme"), out);
        // Offline-mode UUIDs are derived from "OfflinePlayer:" plus the name, which locates bob's
        // JSON file.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes(StandardCharsets.UTF_8));
        String saved = Files.readString(world.resolve("ranks/players/" + bob + ".json"));
        // After Retirer, only the second objective remains stored.
        assertTrue(saved.contains("p1_closed_shelter") && !saved.contains("p1_spot_surface"), saved);
    }
}
