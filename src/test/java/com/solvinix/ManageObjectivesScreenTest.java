/*
 * Opens the objective management screen as the operator alice and drives it with clicks and typed
 * text. First it submits a duplicate id, then an empty form, then a new objective p1_puits on the
 * first grade, and finally removes that objective. The checks cover the server's refusal, the
 * count going from 74 to 75 objectives, the new entry under Naufrage, and objectives.json no
 * longer holding the id after removal.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /rank admin manage adds and removes objectives, saved to objectives.json and resent to the players. */
class ManageObjectivesScreenTest {

    @Test
    void addsAnObjectiveToAGradeThenRemovesIt(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        String out = HostRun.run(world,
                "join alice op", "join bob",
                "as alice /rank admin manage", "tick", "screen",
                // An existing id is refused by the server; empty fields send nothing.
                "click +", "type p1_spot_surface", "click Nom affiche", "type Doublon", "click Ajouter", "tick",
                "click +", "click Ajouter", "tick", "screen",
                "click id_objectif", "type p1_puits", "click Nom affiche", "type Puits",
                "click Description", "type Creuser un puits", "click Ajouter", "tick", "screen",
                "click ✘", "tick",
                "stop");

        // The default set starts at 74 objectives and the first two grades have none, so the new
        // objective becomes the only entry under Naufrage.
        assertTrue(out.contains("Gestion des objectifs\n74 objectifs definis\nNaufrage\n0 obj.\n  Aucun objectif\nEchoue\n0 obj.\n  Aucun objectif\nRescape\n5 obj."), out);
        assertTrue(out.contains("[alice] Un objectif avec l'ID 'p1_spot_surface' existe deja."), out);
        assertTrue(out.contains("[alice] [Ranks] Objectif ajoute: Puits [naufrage]"), out);
        // The empty Ajouter sent nothing and left the form open.
        String between = out.substring(out.indexOf("existe deja."), out.indexOf("[alice] [Ranks] Objectif ajoute: Puits"));
        // The form's labels still appear in the slice and no "[alice] " chat line does, which
        // shows the empty submit neither reached the server nor closed the form.
        assertTrue(between.contains("id_objectif\nDescription\n[button] Ajouter\n[button] Annuler")
                && !between.contains("[alice] "), between);
        assertTrue(out.contains("75 objectifs definis\nNaufrage\n1 obj.\nPuits\n(p1_puits)\nCreuser un puits\nEchoue\n0 obj."), out);
        assertTrue(out.contains("[alice] [Ranks] Objectif supprime: Puits"), out);
        // The file is read after stop, so the removal must have been written to disk and not just
        // shown on screen.
        assertFalse(Files.readString(world.resolve("ranks/objectives.json")).contains("p1_puits"));
    }
}
