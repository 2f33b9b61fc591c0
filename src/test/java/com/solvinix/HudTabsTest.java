package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The HUD tab bar moves between the pages; the staff tab shows only for staff and opens the staff panel. */
class HudTabsTest {

    @Test
    void rAndTheTabsMoveBetweenPagesAndOnlyStaffGetTheStaffTab(@TempDir Path dir) throws Exception {
        String out = HostRun.run(dir.resolve("world"),
                "join alice op", "join bob",
                "/rank admin set bob batisseur",
                "key key.ranks.open", "tick",
                "key key.ranks.open", "tick",
                "key key.ranks.open", "tick", "screen",
                "click Reputation", "tick", "screen",
                "close",
                "/rank admin staff set alice moderateur",
                "key key.ranks.open", "tick", "screen",
                "click 🛡 Staff", "tick", "screen",
                "stop");

        // Cut from the top page's heading so later searches skip the earlier pages.
        String top = out.substring(out.indexOf("CLASSEMENT DES RANGS"));
        // R went Carnet -> Cosmetiques -> Classement; the top lists bob's grade.
        assertTrue(top.contains("#1\nbob\n♡\nBatisseur"), top);
        // Starts at the first Calendrier after the top page, so the check sees only what followed
        // it.
        String reputation = out.substring(out.indexOf("Calendrier", out.indexOf("CLASSEMENT DES RANGS")));
        assertTrue(reputation.contains("102 → 250 (Estime)"), reputation);
        // No staff tab before alice is staff, one after.
        int staffSet = out.indexOf("Rang staff de alice defini a Moderateur");
        // staffSet > 0 also checks that the line was found, since indexOf gives -1 otherwise.
        assertTrue(staffSet > 0 && !out.substring(0, staffSet).contains("🛡 Staff"), out);
        // After that line the tab bar holds the staff tab between Calendrier and Aider.
        assertTrue(out.substring(staffSet).contains("Calendrier\n🛡 Staff\n✋ Aider"), out);
        assertTrue(out.contains("🛡 Panneau staff — gestion des joueurs"), out);
    }
}
