package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.solvinix.config.RanksClientConfig;
import com.solvinix.network.ForceHappeningPacket;

import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A promotion, a kill and a forced happening send bursts the local client plays, then they end. */
class FxBurstTest {

    @Test
    void theClientPlaysTheBurstsTheServerSends(@TempDir Path dir) throws Exception {
        // The start reads its data from world/ranks, so the files are written there before the
        // run.
        Path ranks = dir.resolve("world/ranks");
        Files.createDirectories(ranks);
        Files.writeString(ranks.resolve("grades.json"), """
                [{"id": "mousse", "displayName": "Mousse", "phase": 1},
                 {"id": "capitaine", "displayName": "Capitaine", "phase": 3, "color": "0x55FF55"}]""");
        // Only hunts: they land 20 to 45 blocks out on each axis, within the bursts' 64 blocks.
        StringBuilder config = new StringBuilder("{\"happeningEnabled\": true");
        // Every other kind is turned off, so the forced happening can only be a hunt.
        for (String kind : new String[]{"Cache", "Rally", "Global", "Race", "Siege", "Purge", "Convoy", "Bloodmoon"}) {
            config.append(", \"happeningKind").append(kind).append("\": false");
        }
        Files.writeString(ranks.resolve("config.json"), config.append("}").toString());
        // The client draws effects that far out (its own setting, 48 by default).
        RanksClientConfig.FX_MAX_DISTANCE.set(96);
        // Sent after each step. FxRun.counts reads the answers in order, one per count line.
        String count = "as alice /ranksfx count";

        // A lambda needs a functional target type, so the cast makes it a Runnable among the
        // Object steps.
        String out = HostRun.run(dir.resolve("world"),
                "join alice op", "join bob",
                "tick 100", count,
                "as alice /rank check", "tick", count,
                "tick 100", count,
                "kill alice zombie", "tick", count,
                "tick 100", count,
                (Runnable) () -> PacketDistributor.sendToServer(new ForceHappeningPacket()), "tick", count,
                "tick 100", count,
                "stop");

        List<Integer> counts = FxRun.counts(out);
        // Eight effects for the promotion to a phase 3 grade, four for the kill ("eclat"), 23 when
        // the hunt starts (its start 5, its boss' intro 12, the boss' arrival 6); each time all of
        // them end within 100 ticks.
        assertEquals(List.of(0, 8, 0, 4, 0, 23, 0), counts, out);
        // The hunt's announcement reaches alice, so the 23 effects belong to a hunt.
        assertTrue(out.contains("[alice] ⚔ Chasse : "), out);
    }
}
