/*
 * Drives a scripted server run through the EventsRun helpers in which alice and bob vote on an
 * announced event's alternative (A or B) and on its difficulty, then checks the chat lines the run
 * printed. The expected tallies show that each player holds one vote per question: voting again,
 * from the command or from the calendar screen, replaces the earlier vote instead of adding to it.
 * The final tally then decides which alternative is launched.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsVoteTest {

    @Test
    void votesForTheAlternativeAndTheDifficultyAreTalliedAndDecideTheLaunch(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90, "Global", "Rally");
        // bob's first vote comes before "tick 1200", so no vote is open yet; every later vote is
        // cast after it.
        String out = run(world, lines(
                "join alice op", "join bob",
                "as bob /event vote a",                 // nothing announced yet
                "tick 1200",
                "as bob /event vote b", "as alice /event vote a", "as bob /event vote b",
                "as alice /event vote facile", "as bob /event vote normal",
                "/rank admin staff set alice admin", CALENDAR, "click [B]", "tick",   // alice changes her mind in the calendar
                "close", "as alice /event vote b",
                "#later 91", "tick 20",
                "stop"));

        assertTrue(out.contains("[bob] [Evenement] Aucun vote en cours."), out);
        // bob's first B vote, with no other vote cast yet, gives 0 A / 1 B.
        assertTrue(out.contains("(vote : 0 A / 1 B)"), out);
        // bob's second vote for B replaces his first: still one B, and alice's A.
        assertEquals(2, count(out, "(vote : 1 A / 1 B)"), out);
        // Facile and normal tied: normal stays ahead.
        assertTrue(out.contains("[bob] [Evenement] Difficulte votee : Normal (en tete : Normal, 2 voix)."), out);
        // alice's click on [B] in the calendar moves her vote from A to B, so the 1 A / 1 B tally
        // becomes 0 A / 2 B.
        assertTrue(out.contains("[alice] [Evenement] Vote enregistre pour") && out.contains("(vote : 0 A / 2 B"), out);
        // Both votes end on B, so the decision reads 2 contre 0.
        assertTrue(out.contains("[Evenement] 🗳 Le vote a tranche (2 contre 0) : ce sera « "), out);
        // The Facile/Normal tie never announces Facile as the voted difficulty.
        assertFalse(out.contains("🎚 Difficulte votee : Facile"), out);
    }
}
