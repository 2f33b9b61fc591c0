/*
 * Sets up a kill-count goal and an event-count goal, then lets the one-minute recompute run after
 * each batch of kills. Each milestone, 25, 50 and 75 percent and completion, must pay bob once,
 * since only he contributed, while alice gets nothing. Once enough time has passed the event goal,
 * never advanced, is announced as ended at 0 percent.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsGoalTest {

    @Test
    void communityGoalsProgressFromProfilesAndPayEachMilestoneOnceToContributors(@TempDir Path dir) throws Exception {
        Path world = world(dir, "", 90);
        // The 1200-tick steps are the points at which progress is recomputed from the profiles.
        String out = run(world, lines(
                "join alice op", "join bob",
                "/event goal stat mob_kills 4 7 Chasse aux monstres",
                "/event goal events 1 7 Un evenement",
                "kill bob zombie", "kill bob zombie", "kill - zombie",
                "tick 1200",                    // recomputed: 2/4, the 25 % and 50 % milestones
                "kill bob spider", "tick 1200", // 3/4: only the 75 % one is new
                "kill bob spider", "tick 1200", // 4/4: completed, the 100 % reward
                "kill bob spider", "tick 1200", // nothing more
                "/event goal list",
                "#later 10081", "tick 1200",    // the events goal runs out at 0 %
                "/event goal list",
                "stop"));

        // Each milestone reward line must appear exactly once, even though several recompute steps
        // follow the one where it was first reached.
        assertEquals(1, count(out, "[bob] [Evenements] Recompense : +5 reputation  (palier 25% de « Chasse aux monstres »)"), out);
        assertEquals(1, count(out, "[bob] [Evenements] Recompense : +10 reputation  (palier 50% de « Chasse aux monstres »)"), out);
        assertEquals(1, count(out, "[bob] [Evenements] Recompense : +15 reputation  (palier 75% de « Chasse aux monstres »)"), out);
        assertEquals(1, count(out, "[bob] [Evenements] Recompense : +30 reputation  (objectif « Chasse aux monstres » accompli)"), out);
        // Alice killed nothing, so no milestone pays her.
        assertFalse(out.contains("[alice] [Evenements] Recompense"), out);
        assertEquals(1, count(out, "[Server] [Evenements] 🎉 Objectif communautaire ACCOMPLI : « Chasse aux monstres » (4/4)"), out);
        // The list still reads 4/4 after bob's fifth kill.
        assertTrue(out.contains("[Server] • Chasse aux monstres  4/4 (100%)"), out);
        // "#later 10081" is one minute more than the 7 days of 10080 minutes the goal was given,
        // so it has run out with 0 of 1 events.
        assertTrue(out.contains("[Server] [Evenements] ⏳ L'objectif communautaire « Un evenement » s'est termine a 0% (0/1)."), out);
    }
}
