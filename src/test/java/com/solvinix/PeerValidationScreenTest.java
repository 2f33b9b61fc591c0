/*
 * bob and carol, both Echoue, each submit an objective, and alice, a Batisseur and the local
 * client, votes on them through the Aider screen. She first stands 900 blocks away, so her first
 * Valider is refused as too far from the site. After she moves to the origin, Valider on bob
 * counts as an approval and Refuser on carol as a rejection, and each submitter gets a chat
 * notice. The last screen dump shows no eligible player left.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** "Aider" lists the players with pending objectives; Valider and Refuser vote on them, on site only. */
class PeerValidationScreenTest {

    @Test
    void aiderListsThePendingObjectiveAndVotesCountOnlyOnSite(@TempDir Path dir) throws Exception {
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob", "join carol",
                "/rank admin set alice batisseur", "/rank admin set bob echoue", "/rank admin set carol echoue",
                "as bob /rank submit p1_spot_surface",
                "move carol 0 64 10",
                "as carol /rank submit p1_bed_chest",
                "move alice 900 64 0",
                "as alice /rank", "tick",
                "click ✋ Aider", "tick", "screen",
                "click Voir", "tick", "screen",
                "click Valider", "tick",
                "move alice 0 64 0",
                "click Voir", "tick", "click Valider", "tick",
                "click Voir", "tick", "click Refuser", "tick", "screen",
                "stop");

        // Both are listed, closest first, with their grade and pending count.
        assertTrue(out.contains("AIDER UN JOUEUR\nDisponible : vous pouvez voter\n"
                + "Rendez-vous sur le chantier (presence requise) puis validez\n"
                + "bob\nEchoue\na 900m\n1 objectif\nVoir\ncarol\nEchoue\na 900m\n1 objectif\nVoir"), out);
        // The detail page names bob's current grade and the grade his objectives lead toward.
        assertTrue(out.contains("VALIDER — bob\nGrade actuel : Echoue\nVise : Rescape"), out);
        // alice is at x 900, well beyond the 24 blocks named in the message, so the vote is
        // refused and not counted.
        assertTrue(out.contains("[alice] [Ranks] Vous etes trop loin du chantier (rapprochez-vous a moins de 24 blocs)."), out);
        // With no config file written, the vote count is shown out of 2.
        assertTrue(out.contains("[alice] [Ranks] ✔ Votre vote a bien ete pris en compte (POUR 1/2) pour Site d'atterrissage de bob"), out);
        assertTrue(out.contains("[bob] [Ranks] alice soutient votre objectif Site d'atterrissage (1/2)"), out);
        // The rejection is reported with the same 1/2 count as the approval, against carol's
        // objective.
        assertTrue(out.contains("[alice] [Ranks] ✔ Votre vote a bien ete pris en compte (CONTRE 1/2) pour Lit et coffre de carol"), out);
        assertTrue(out.contains("[carol] [Ranks] alice a vote contre votre objectif Lit et coffre (1/2)"), out);
        // This is the final screen dump, right before the server stops.
        assertTrue(out.contains("Aucun joueur eligible pour le moment\n[Esc] retour\nServer stopped."), out);
    }
}
