/*
 * Drives the staff panel and the inspect sheet with scripted clicks and checks the chat, the drawn
 * screens and the staff journal. "tick" lets queued screen work run, and "screen" prints the open
 * screen into the transcript, so assertions can match screen text and chat in order. The live
 * inventory view of alice and the offline view of bob, read from saved player data, both log an
 * invsee entry. That entry shows up in the journal commands at the end.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The staff panel, the inspect sheet with its staff actions, and the inventory views live and offline. */
class StaffScreensTest {

    @Test
    void panelOpensTheSheetWhoseActionsAndViewsWork(@TempDir Path dir) throws Exception {
        // mod is made admin staff before opening the panel; alice gets a home at one spot and is
        // then moved away, so the home teleport has a separate target.
        String out = HostRun.run(dir.resolve("world"),
                "join mod", "join alice", "join bob",
                "/rank admin staff set mod admin",
                "move alice 10 70 20", "as alice /sethome maison", "move alice 50 70 60",
                "/give alice diamond 5", "/give bob bread 7",
                "as mod /staff", "tick", "click Vanish : OFF", "tick", "type bo", "tick 10", "screen",
                "click bob", "tick", "click Retour", "tick",
                "as mod /rank inspect alice", "tick", "screen",
                "click TP vers", "tick", "click Amener", "tick",
                "click Homes", "tick", "click Y aller", "tick", "click Suppr.", "tick",
                "click Historique", "tick", "click Notes", "tick", "click Nouvelle note",
                "type joueur a surveiller", "click Ajouter", "tick",
                "click Objets", "tick", "click Voir l'inventaire", "tick", "screen",
                "close", "tick", "tick", "screen",
                "leave bob",
                "as mod /rank inspect bob", "tick", "click Objets", "tick", "click Voir l'inventaire", "tick", "screen",
                "join bob", "tick", "tick", "screen",
                "as mod /staff journal alice audit", "as mod /staff journal bob audit",
                "stop");

        // The panel title appears once "/staff" and a tick have opened it.
        assertTrue(out.contains("Panneau staff"), out);
        // Turning vanish on from the panel shows a fake leave to alice, carrying mod's staff tag
        // and starting grade.
        assertTrue(out.contains("[alice] [-] [\u2605 Admin] [Naufrage] mod a quitte le serveur"), out);
        // The button label flips once the click has been handled.
        assertTrue(out.contains("[button] \ud83d\udc41 Vanish : ON"), out);
        // The typed search is sent after a pause: only bob is left.
        assertTrue(out.contains("1 joueur(s) connu(s)\nConnectes (1)\nbob"), out);
        assertTrue(out.contains("Fiche de bob"), out);
        assertTrue(out.contains("Fiche de alice"), out);
        assertTrue(out.contains("[mod] [Staff] Teleporte vers alice."), out);
        assertTrue(out.contains("[mod] [Staff] alice a ete amene a toi."), out);
        assertTrue(out.contains("[mod] [Staff] Teleporte au home \u00ab maison \u00bb de alice."), out);
        assertTrue(out.contains("[alice] [Staff] Ton home \u00ab maison \u00bb a ete supprime par mod."), out);
        // The live view lists the 5 diamonds given to alice in slot 0.
        assertTrue(out.contains("Inventaire de alice (lecture)\nslot 0: 5 minecraft:diamond"), out);
        // Closing the container brings the sheet back.
        assertTrue(out.contains("slot 0: 5 minecraft:diamond\nFiche de alice"), out);
        // Offline: read from playerdata/<uuid>.dat; closed when the player comes back.
        assertTrue(out.contains("Inventaire de bob (hors ligne, lecture)\nslot 0: 7 minecraft:bread"), out);
        // bob rejoining while mod has his offline inventory open ends that session, and nothing is
        // written back.
        assertTrue(out.contains("[mod] [Staff] bob vient de se connecter : la session hors ligne est fermee sans enregistrement."), out);
        // The note typed on the sheet lands in alice's journal, tagged with its source.
        assertTrue(out.contains("par mod : note \u2014 joueur a surveiller [panel]"), out);
        assertTrue(out.contains("par mod : invsee \u2014 lecture [panel]"), out);
        assertTrue(out.contains("par mod : invsee \u2014 hors ligne, lecture [panel]"), out);
        // Any stack trace in the transcript fails the run, even when every expected line is there.
        assertFalse(out.contains("Exception"), out);
    }
}
