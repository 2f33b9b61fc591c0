package com.solvinix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvinix.client.fx.PlayerTrails;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Another player's movement effects and trail are made on the local client, from its copy of that player. */
class FxOthersTest {

    @Test
    void anotherPlayersTrailAndLandingShowOnTheLocalClient(@TempDir Path dir) throws Exception {
        // bob's offline-mode UUID, built from his name the way the server does when players have
        // no account.
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:bob".getBytes(StandardCharsets.UTF_8));
        // A one-slot array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        int[] trailNodes = new int[1];
        String out = HostRun.run(dir.resolve("world"),
                "join alice", "join bob", "tick 100",
                "move bob 2 64 0 ground", "tick", "move bob 4 64 0 ground", "tick",
                "move bob 4 70 0", "tick", "move bob 4 64 0 ground", "tick", "as alice /ranksfx count",
                (Runnable) () -> trailNodes[0] = PlayerTrails.get(bob).build(Vec3.ZERO, PlayerTrails.now(0f), 0.5f,
                        100f, 1, 0.03, new Vec3[8], new float[8], new long[8]),
                "stop");

        // bob jumps and falls 6 blocks beside alice: the eleven effects are made on her client; his path is sampled.
        assertEquals(List.of(11), FxRun.counts(out), out);
        assertEquals(3, trailNodes[0]);
    }
}
