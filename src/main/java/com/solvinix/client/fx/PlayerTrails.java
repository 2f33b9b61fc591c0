package com.solvinix.client.fx;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side breadcrumb trail of each player's recent feet positions, sampled once per tick.
 * The renderer builds the trail nodes fresh every frame from this timestamped path; samples older
 * than the trail's max age are left out, and a small dead-band drops samples that barely moved.
 */
public final class PlayerTrails {

    /** Max samples stored. 64 samples at 20 Hz ≈ 3.2 s. */
    public static final int CAP = 64;
    /**
     * In ticks: 100 at 20 Hz is about 5 s.
     */
    private static final long FORGET_AFTER = 100; // ~5s of no updates → drop the path

    private PlayerTrails() {}

    /** A circular buffer of timestamped {@code (tick, pos)} samples. */
    public static final class Path {
        private final Vec3[] pos = new Vec3[CAP];
        private final long[] tick = new long[CAP];
        /**
         * Starts at -1 so the first push lands in slot 0.
         */
        private int head = -1;
        private int count = 0;
        private long lastSeen;

        void push(Vec3 p, long t) {
            // The oldest sample is overwritten once the buffer holds CAP entries.
            head = (head + 1) % CAP;
            pos[head] = p;
            tick[head] = t;
            // Count saturates at CAP and never shrinks, so build never reads an empty slot.
            if (count < CAP) count++;
            // Used by the 40-tick sweep to forget players no longer sampled.
            lastSeen = t;
        }

        /**
         * Build the trail nodes (newest = index 0) into the given parallel buffers. When {@code minAge}
         * is not positive, the live {@code headNow} is seeded at index 0. Samples younger than
         * {@code minAge} are skipped, building stops at the first sample older than {@code maxAge}, and
         * samples closer than {@code minDist} to the previous node are dropped.
         * @return node count, at most the length of {@code outPts}.
         */
        public int build(Vec3 headNow, double now, float minAge, float maxAge, int step, double minDist,
                         Vec3[] outPts, float[] outAge, long[] outId) {
            int n = 0;
            Vec3 last = null;
            if (minAge <= 0.0f) { // seed the ribbon's head at the live player (index 0)
                outPts[0] = headNow; outAge[0] = 0.0f; outId[0] = -1L; n = 1; last = headNow;
            }
            double minD2 = minDist * minDist;
            // Also stops when the output is full, so the result never exceeds the buffer length.
            for (int k = 0; k < count && n < outPts.length; k += step) {
                // Double modulo keeps the index non-negative when k passes head; head 2, k 5 gives
                // 61.
                int idx = ((head - k) % CAP + CAP) % CAP;
                float age = (float) (now - tick[idx]);
                if (age < minAge) continue;              // younger than minAge → skip
                // Samples get older as k grows, so the first too-old one ends the walk.
                if (age > maxAge) break;                 // older than maxAge → stop
                Vec3 p = pos[idx];
                // With minDist 0.03 the squared threshold is 0.0009.
                if (last != null && p.distanceToSqr(last) < minD2) continue; // adjacent sample ≈ no motion → skip
                outPts[n] = p; outAge[n] = age; outId[n] = tick[idx]; n++; last = p;
            }
            return n;
        }
    }

    private static final Map<UUID, Path> PATHS = new HashMap<>();
    private static long tickCounter = 0;

    /** Continuous clock for the renderer = last fully-simulated tick + partialTick (between real ticks). */
    public static double now(float partialTick) {
        // Minus one so the clock lags the newest sample; partial 0.5 right after tick 10 gives
        // 9.5, making the newest sample half a tick old instead of negative.
        return tickCounter - 1 + partialTick;
    }

    public static Path get(UUID id) { return PATHS.get(id); }

    /** Sample loaded players' foot positions into their paths. Call once per client tick. */
    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Leaving the world drops every path so nothing carries over to the next one.
        if (level == null) { clear(); return; }
        // The counter also stops here, so trail ages freeze rather than jump after a pause.
        if (mc.isPaused()) return; // game paused → leave the paths as they are
        tickCounter++;
        for (AbstractClientPlayer p : level.players()) {
            PATHS.computeIfAbsent(p.getUUID(), k -> new Path()).push(p.position(), tickCounter);
        }
        // Every 40 ticks (2 s) removes paths not pushed for over FORGET_AFTER ticks.
        if ((tickCounter % 40) == 0) { // GC paths for players who left / weren't seen for a while
            Iterator<Map.Entry<UUID, Path>> it = PATHS.entrySet().iterator();
            while (it.hasNext()) if (tickCounter - it.next().getValue().lastSeen > FORGET_AFTER) it.remove();
        }
    }

    public static void clear() { PATHS.clear(); }
}
