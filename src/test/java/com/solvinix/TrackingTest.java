package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackingTest {

    @Test
    void blocksAfkPlaytimeBalancesAndVotes(@TempDir Path dir) throws Exception {
        Path world = dir.resolve("world");
        Path ranks = Files.createDirectories(world.resolve("ranks"));
        // Thirty seconds is the 600-tick timeout the script counts on. A poll every 5 ticks is why
        // each balance change is followed by tick 5. Every second vote runs the small reward
        // command.
        Files.writeString(ranks.resolve("config.json"), "{\"afkTimeoutSeconds\":30,\"economyPollIntervalTicks\":5,"
                + "\"voteRewardEverySmall\":2,\"voteRewardCommandSmall\":\"rank admin adddays {player} 5\",\"voteRewardEvery\":0}");
        String out = HostRun.run(world,
                // bob comes with 1000: the first poll only sets that baseline.
                "join alice op", "join bob", "balance bob 1000",
                "break bob", "break bob",
                // AFK is checked every 400 ticks against a 600-tick timeout: alice moves more than 3 blocks
                // between checks, bob only 1; only alice's first minute counts.
                "tick 300", "move alice 10 64 0", "tick 400", "move alice 20 64 0", "move bob 1 64 0", "tick 500",
                "as alice /rank top active_playtime_minutes",
                // Later rises and falls count as earned and spent.
                "balance bob 1200", "tick 5", "balance bob 900", "tick 5",
                "as alice /rank top money_earned", "as alice /rank top money_spent",
                "vote bob", "leave bob", "vote bob", "vote nobody",
                "as alice /rank top votes",
                "join bob", "tick 60",
                "as bob /rank info",
                "stop");

        // One per break line of bob.
        assertTrue(out.contains("  Blocks Broken: 2 / 100"), out);
        assertTrue(out.contains("=== Top 10 — Active Playtime (min) ===\n#1 alice - 1\n#2 bob - 0"), out);
        // 1200 minus the 1000 baseline is 200 earned; the fall from 1200 to 900 is 300 spent.
        assertTrue(out.contains("=== Top 10 — Money Earned ===\n#1 bob - 200"), out);
        assertTrue(out.contains("=== Top 10 — Money Spent ===\n#1 bob - 300"), out);
        // The second vote reaches the every-2 reward while bob is offline: queued, delivered after login.
        assertTrue(out.contains("=== Top 10 — Votes ===\n#1 bob - 2"), out);
        assertTrue(out.contains("[bob] [Ranks] 🎉 Merci d'avoir vote pendant ton absence ! 1 recompense(s) de vote delivree(s)."), out);
        // The queued vote reward adds 5 days to bob's single login day, giving 6.
        assertTrue(out.contains("  Distinct Login Days: 6 / 1"), out);
        // The vote for nobody, who never joined, does not count for bob.
        assertTrue(out.contains("  Votes: 2"), out);
    }
}
