package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's ticks make the movement effects; effects live through the ticks and frames for their
 * lifetime, hand on their children when they end, and are all cleared when the local player logs out.
 */
class FxTickTest {

    @Test
    void effectsLiveTheirLifetimeAndAreClearedOnLogout(@TempDir Path dir) throws Exception {
        String count = "as alice /ranksfx count";
        // The first hundred ticks let the welcome bursts end, so the first count holds only the
        // jump.
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob", "tick 100",
                // Movement effects, sampled each tick: a jump (ring and spiral), then a 6-block fall
                // (nine effects); off the ground again, and all of them are gone after 100 ticks.
                "move alice 0 64 0 ground", "tick", "move alice 0 66 0", "tick", count,
                "move alice 0 70 0", "tick", "move alice 0 64 0 ground", "tick", count,
                "move alice 0 64 0", "tick 100", count,
                // A flash lives 8 ticks: counted from the tick after it is launched, gone at the 8th.
                "as alice /ranksfx flash", "tick", count, "tick 6", count, "tick", count,
                // A projectile (12 ticks) ends in its impact flash and rays, counted the tick after.
                "as alice /ranksfx projectile", "tick 12", count, "tick", count,
                "as alice /ranksfx all", "tick", count,
                "leave alice", "join alice", count,
                "stop");

        // Right after its 12 ticks the projectile is gone and its children are not counted yet,
        // hence 0 then 2. The relog drops all 11 effects of "all".
        assertEquals(List.of(2, 11, 0, 1, 1, 0, 0, 2, 11, 0), FxRun.counts(out), out);
    }
}
