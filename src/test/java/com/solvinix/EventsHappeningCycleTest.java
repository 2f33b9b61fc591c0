package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsHappeningCycleTest {

    @Test
    void aScheduledHappeningIsAnnouncedRemindedLaunchedAndWonWithRewardsMonumentAndDiscordLine(@TempDir Path dir) throws Exception {
        // The listener stands in for the webhook endpoint and is closed once the run and checks
        // are done.
        try (DiscordListener discord = new DiscordListener()) {
            // Only Rally is enabled, with a 4-minute interval, so the queued happening is a rally
            // starting inside the 5-minute reminder window.
            Path world = world(dir, discord.url(), 4, "Rally");
            String out = run(world, lines(
                    "join alice op", "join bob",
                    "tick 1200",            // a minute: the queue is filled, the happening starts in 4 min
                    "use bob",              // the Herald, come at the 5-minute reminder, describes it
                    "as bob /event vote difficile", "as alice /event vote cauchemar",
                    "#later 3.5", "tick 1200",
                    "#later 1", "tick 20",  // start time passed: launch
                    "use bob",              // the Herald now sends bob to the happening
                    "#later 6", "tick 20",  // its end
                    "/rank admin staff set alice admin", CALENDAR, "click Badges", "tick", "screen",
                    "stop"));

            assertTrue(out.contains("[bob] [Evenement] ⏳ « Rassemblement » commence dans 5 minutes"), out);
            assertTrue(out.contains("[bob] 📯 Heraut : « Rassemblement » "), out);
            // The 1-minute reminder follows the 3.5 minutes moved on.
            assertTrue(out.contains("[bob] [Evenement] ⏳ « Rassemblement » commence dans 1 minute !"), out);
            // One vote each for difficile and cauchemar: the tie goes to the easier one.
            assertTrue(out.contains("[bob] [Evenement] 🎚 Difficulte votee : Difficile (2 voix)"), out);
            // Once the happening has launched, the same Herald sends bob there instead of
            // describing it.
            assertTrue(out.contains("[bob] 📯 Heraut : Je t'envoie a « Rassemblement »"), out);
            // bob is the only participant, so the one reward goes to him; 15 x 1.5 = 22.5 is shown
            // as 23.
            assertTrue(out.contains("[bob] [Evenement] ✔ Rassemblement termine (1 participant(s))."), out);
            // 15 reputation x 1.5 (difficile) for the one player there; alice stayed away.
            assertTrue(out.contains("[bob] [Evenements] Recompense : +23 reputation  badge «rassembleur»"), out);
            assertFalse(out.contains("[alice] [Evenements] Recompense"), out);
            assertTrue(out.contains("🏆 Tableau d'honneur"), out);
            // The badge is written to bob's saved profile, not only announced.
            assertTrue(profile(world, "bob").contains("rassembleur"));
            String monuments = Files.readString(world.resolve("ranks/monuments.json"));
            // The monument records the happening's title and its winner.
            assertTrue(monuments.contains("\"title\": \"Rassemblement\"") && monuments.contains("\"sub\": \"bob\""), monuments);
            // The ended happening is kept in events.json as archived, not removed.
            assertTrue(Files.readString(world.resolve("ranks/events.json")).contains("\"state\": \"ARCHIVED\""));
            // The end message must reach the webhook; the bodies received are shown if it does
            // not.
            assertTrue(discord.await("Rassemblement termine"), discord.bodies.toString());
        }
    }
}
