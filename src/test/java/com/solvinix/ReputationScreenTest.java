/*
 * Makes alice a Batisseur and has bob submit an objective. alice validates it from the Aider
 * screen and then likes bob's row on the rankings screen. Her reputation page is dumped, then she
 * is given VIP patron for 30 days and the page is dumped again. The checks compare the page before
 * the VIP change with the one after it.
 */
package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The reputation page shows the validation info the server syncs: reputation, points and likes left. */
class ReputationScreenTest {

    @Test
    void aVoteAndALikeShowInTheReputationPage(@TempDir Path dir) throws Exception {
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob",
                "/rank admin set alice batisseur", "/rank admin set bob echoue",
                "as bob /rank submit p1_spot_surface",
                "key key.ranks.open", "tick", "click ✋ Aider", "tick", "click Voir", "tick", "click Valider", "tick",
                "close", "key key.ranks.open", "tick", "click Classement", "tick", "click ♡", "tick",
                "key key.ranks.open", "tick", "screen",
                "/rank admin vip set alice patron 30", "tick", "screen",
                "stop");

        // last is the later page dump, taken after the VIP change.
        int last = out.lastIndexOf("REPUTATION & VALIDATION");
        // Searching backwards from last - 1 finds the previous dump, so the slice is the whole
        // first page and nothing more.
        String page = out.substring(out.lastIndexOf("REPUTATION & VALIDATION", last - 1), last);
        // One vote brought alice to 102 reputation, and 250 - 102 leaves the 148 shown for the
        // next tier.
        assertTrue(page.contains("102 → 250 (Estime)\nPlus que 148 reputation pour le palier «Estime»."), page);
        // The vote used 1 of alice's 11 daily validation points.
        assertTrue(page.contains("⚡ MES POINTS DE VALIDATION (aujourd'hui)\n10 / 11 points restants"), page);
        assertTrue(page.contains("(actuellement phase 5)."), page);
        // The single like to bob leaves 4 of the 5 daily likes.
        assertTrue(page.contains("♥ MES LIKES A DONNER (aujourd'hui)\n4 / 5 likes restants\n✔ Il te reste 4 ♥ a distribuer aujourd'hui."), page);
        // A VIP change is synced at once: the page shows the Patron's daily likes.
        assertTrue(out.substring(last).contains("4 / 15 likes restants"), out.substring(last));
    }
}
