/*
 * Has both players vote the nightmare difficulty, forces a Purge happening and counts zombie kills
 * against the scaled monster goal. The vote line states the multipliers. The list after 83 kills
 * shows the purge still running, and the 84th kill finishes it with the doubled reputation reward.
 */
package com.solvinix;

import static com.solvinix.EventsRun.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventsDifficultyTest {

    @Test
    void theVotedDifficultyScalesTheMonsterCountAndTheReward(@TempDir Path dir) throws Exception {
        // Only the Purge kind is enabled, so the forced happening is a zone purge.
        Path world = world(dir, "", 90, "Purge");
        List<String> kills = new ArrayList<>();
        // Builds 83 kill lines, one fewer than the 84 the two-player, nightmare purge asks for.
        for (int i = 0; i < 83; i++) kills.add("kill alice zombie");
        String out = run(world, lines(
                "join alice op", "join bob", "tick 1200",
                "as alice /event vote cauchemar", "as bob /event vote cauchemar",
                "/rank admin staff set alice admin", CALENDAR, "click ⚡ Happening", "tick 2",
                "click En cours", "click Teleporter", "tick",
                kills.toArray(new String[0]), "tick 20", "/event list",
                "kill alice zombie", "tick 20",
                "stop"));

        assertTrue(out.contains("[alice] [Evenement] 🎚 Difficulte votee : Cauchemar (2 voix) — monstres x2,8, PV boss x1,6, recompense x2"), out);
        // (20 + 5 x 2 players) x 2.8 = 84 monsters: 83 are not enough.
        assertTrue(out.contains("[Server] • Purge de zone [active]"), out);
        // The single kill after the list is the 84th and completes the purge.
        assertTrue(out.contains("[alice] [Evenement] ✔ Purge de zone termine (84 monstres purges par 1 joueur(s))."), out);
        // 15 reputation x 2.
        assertTrue(out.contains("[alice] [Evenements] Recompense : +30 reputation  badge «purificateur»"), out);
    }
}
