package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /ranksfx runs on the local client: effects by name, fireworks, count, clear and an unknown name. */
class FxCommandTest {

    @Test
    void theLocalClientRunsRanksfx(@TempDir Path dir) throws Exception {
        // Each count line's answer is one entry of the list asserted below.
        String count = "as alice /ranksfx count";
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob",
                "tick 100", count,
                "as alice /ranksfx ring", "as alice /ranksfx flash", "as alice /ranksfx all",
                "tick", count,
                "as alice /ranksfx clear", count,
                "as alice /ranksfx artifices", "tick", count,
                "tick 100", count,
                "as alice /ranksfx volcan",
                "as bob /ranksfx count",
                "stop");

        // The welcome bursts are over; ring, flash and the nine effects of "all" are counted after a tick.
        assertEquals(List.of(0, 11, 0, 5, 0), FxRun.counts(out), out);
        // Effects are counted only from the next tick, so ring's reply still reads 0 active.
        assertTrue(out.contains("[alice] FX « ring » lance (0 actifs)"), out);
        // volcan is not an effect name, so the reply lists the available ones.
        assertTrue(out.contains("[alice] Effet inconnu. Disponibles : flash, ring, rays,"), out);
        // bob is not the local client: his line goes to the server, which has no /ranksfx.
        assertTrue(out.contains("[bob] Unknown command at position 7: ranksfx"), out);
    }
}
