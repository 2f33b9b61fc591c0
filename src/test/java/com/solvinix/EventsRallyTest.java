/*
 * Builds a three-point course in the rally screen, launches it, and has bob and then alice drive
 * it. Bob's early visit to the finish counts for nothing. As first to arrive he gets the larger
 * reward with a cosmetic and a badge, while alice as second gets the finisher badge. Time is then
 * moved forward so the rally closes with its count of finishers, and the course is kept in its own
 * file.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsRallyTest {

    @Test
    void aRallyCourseIsBuiltInItsScreenLaunchedAndRunInOrderToItsEnd(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90);
        // The first click on Creer comes before any name is typed, which is why the created line
        // is expected only once.
        String out = run(world, lines(
                "join alice op", "join bob", "/rank admin staff set alice admin", CALENDAR,
                "click Rallyes", "tick",
                "click Creer",                              // no name yet: nothing is sent
                "type Tour du lac", "click Creer", "tick", "click Ouvrir", "tick",
                "move alice 0 64 0", "click Ajouter un point", "tick",
                "move alice 60 64 0", "click Ajouter un point", "tick",
                "move alice 60 64 60", "click Ajouter un point", "tick",
                "click Lancer maintenant", "tick", "close",
                "move bob 60 64 60", "tick 20",             // the finish before the start counts for nothing
                "move bob 0 64 0", "tick 20", "move bob 60 64 0", "tick 20", "move bob 60 64 60", "tick 20",
                "move alice 0 64 0", "tick 20", "move alice 60 64 0", "tick 20", "move alice 60 64 60", "tick 20",
                "#later 21", "tick 20",
                "stop"));

        // Counting exactly one creation line proves the nameless click sent nothing.
        assertEquals(1, count(out, "[alice] [Rallye] Parcours cree : Tour du lac"), out);
        assertTrue(out.contains("[alice] [Rallye] Point 3 ajoute a ta position."), out);
        assertTrue(out.contains("[Server] [Evenement] ▶ « Rallye : Tour du lac » commence maintenant !"), out);
        // Reaching the start gives the point 2 prompt, which must come before the arrival prompt
        // that follows the middle point.
        assertTrue(out.indexOf("[bob] [Rallye] Point 2/3 — en route !") < out.indexOf("[bob] [Rallye] Arrivee — en route !"), out);
        assertTrue(out.contains("[bob] [Evenements] Recompense : +30 reputation  cosmetique body «lauriers»  badge «as_du_rallye»"), out);
        assertTrue(out.contains("[alice] [Evenements] Recompense : +15 reputation  badge «finisseur»"), out);
        assertTrue(out.contains("« Rallye : Tour du lac » est termine : 2 pilote(s) a l'arrivee. Bravo !"), out);
        // The saved course file must hold the course name after the run.
        String courses = Files.readString(world.resolve("ranks/rally_courses.json"));
        assertTrue(courses.contains("Tour du lac"), courses);
    }
}
