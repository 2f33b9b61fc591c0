/*
 * Holds client-side event state and draws it: zone packets and monument lists come in through
 * `apply` and `setMonuments`, `climax` starts a timed screen flash, and `clear` wipes everything.
 * `tick()` must run once per game tick, because its counter drives the ambience sound cadence, the
 * flash countdown and the overlay pulse. `render` draws world effects only after a cheap range
 * check passes, and wraps all drawing in one `ClientFx` frame. `renderOverlay` draws screen-edge
 * vignettes from the same shared static state. Zone kinds that `RallyBeacons.handles` accepts are
 * passed to `RallyBeacons` and never stored here.
 */
package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solvinix.config.RanksClientConfig;
import com.solvinix.network.EventZonePacket;
import com.solvinix.network.MonumentsSyncPacket.HonorView;
import com.solvinix.network.MonumentsSyncPacket.MonumentView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Client-side store + renderer for event zones, monuments and screen
 * overlays. Everything is distance-culled and quality-scaled.
 */
public final class EventZoneClient {
    private EventZoneClient() {}

    /**
     * A radius of zero or less marks a global zone: it ignores dimension and distance for sound,
     * and is drawn as camera-centered weather. `color` is stored as 24-bit RGB with alpha
     * stripped.
     */
    private record Zone(UUID id, String kind, String dim, double x, double y, double z, double radius, int color,
            String title) {}

    /**
     * Insertion-ordered, so every loop visits zones in arrival order. Re-putting an existing id
     * keeps its original position.
     */
    private static final Map<UUID, Zone> ZONES = new LinkedHashMap<>();
    /**
     * Replaced as a whole by `setMonuments` or `clear`, never changed in place; the accessors hand
     * out this stored list itself.
     */
    private static List<MonumentView> MONUMENTS = List.of();
    private static List<HonorView> HONORS = List.of();

    /**
     * Advanced only by `tick()`. The sound schedules in `ambience` and the overlay pulse read it
     * modulo fixed periods.
     */
    private static long tick = 0;
    /** Screen climax flash: ticks left and color. */
    private static int climaxTicks = 0;
    private static int climaxColor = 0xFF6A3A;
    /**
     * Flash length in ticks; the overlay scales flash strength by `climaxTicks / CLIMAX_LIFE`, so
     * it fades linearly to zero.
     */
    private static final int CLIMAX_LIFE = 110;
    /**
     * Compared against full 3D distance to the camera, unlike zones, which use horizontal distance
     * only.
     */
    private static final double MONUMENT_RANGE = 64.0;

    public static void apply(EventZonePacket msg) {
        // Kinds claimed by `RallyBeacons` go there for every op, including removals, so they never
        // enter `ZONES`.
        if (RallyBeacons.handles(msg.kind())) {
            RallyBeacons.apply(msg);
            return;
        }
        // Op 1 removes the zone; any other op value is treated as add-or-replace for that id.
        if (msg.op() == 1) {
            ZONES.remove(msg.id());
            return;
        }
        // Replaces any zone with the same id. Masking the color drops alpha bits so later alpha
        // math can OR in its own alpha.
        ZONES.put(msg.id(), new Zone(msg.id(), msg.kind(), msg.dim(), msg.x(), msg.y(), msg.z(), msg.radius(),
                msg.color() & 0xFFFFFF, msg.title()));
    }

    public static void setMonuments(List<MonumentView> monuments, List<HonorView> honors) {
        // Null becomes an empty list; non-null input is copied into a new `ArrayList`, so later
        // edits to the caller's list are not seen here.
        MONUMENTS = monuments == null ? List.of() : new ArrayList<>(monuments);
        HONORS = honors == null ? List.of() : new ArrayList<>(honors);
    }

    /** Current honors, for the menu. */
    public static List<HonorView> honors() {
        return HONORS;
    }

    public static List<MonumentView> monuments() {
        return MONUMENTS;
    }

    /** Launches the screen climax flash. */
    public static void climax(int color) {
        // Restarts the full countdown even if a flash is already running, so a new climax
        // overrides the old color.
        climaxTicks = CLIMAX_LIFE;
        climaxColor = color & 0xFFFFFF;
    }

    /**
     * Resets rally beacons, zones, monuments, honors and the flash. The `tick` counter keeps
     * running.
     */
    public static void clear() {
        RallyBeacons.clear();
        ZONES.clear();
        MONUMENTS = List.of();
        HONORS = List.of();
        climaxTicks = 0;
    }

    /**
     * Linear scan over all zones. `renderOverlay` uses it every frame to decide whether to draw
     * the blood-red vignette.
     */
    private static boolean anyZone(String kind) {
        for (Zone z : ZONES.values()) {
            if (z.kind.equals(kind)) {
                return true;
            }
        }
        return false;
    }

    /** Periodic event ambience, drums heard in the distance. */
    public static void tick() {
        // Counter and flash countdown advance before any early return, so the overlay animates
        // even with sounds off or no level.
        tick++;
        if (climaxTicks > 0) {
            climaxTicks--;
        }
        Minecraft mc = Minecraft.getInstance();
        // Nothing to play without a world and player, without zones, or when the client config
        // disables sounds.
        if (mc.level == null || mc.player == null || ZONES.isEmpty() || !RanksClientConfig.sounds()) {
            return;
        }
        // Dimension id string in the same form as `Zone.dim`, so local zones in other dimensions
        // are skipped.
        String dim = mc.level.dimension().location().toString();
        Vec3 me = mc.player.position();
        for (Zone z : ZONES.values()) {
            // Global zones play in every dimension at a fixed volume.
            boolean global = z.radius <= 0;
            if (!global && !z.dim.equals(dim)) {
                continue;
            }
            float vol;
            if (global) {
                vol = 0.35f; // worldwide events: heard at roughly moderate level
            } else {
                // Horizontal distance only; height difference to the zone is ignored.
                double dx = me.x - z.x;
                double dz = me.z - z.z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Heard up to four radii away. Volume falls linearly from 0.7 at the center to 0.1
                // at the edge. For example, radius 10 gives reach 40, and at distance 20 the
                // volume is 0.6 × 0.5 + 0.1 = 0.4.
                double reach = z.radius * 4;
                if (dist > reach) {
                    continue;
                }
                vol = (float) (0.6 * (1.0 - dist / reach)) + 0.1f;
            }
            // Called every tick for every audible zone, but sounds fire only on specific tick
            // residues; two zones of one kind play on the same ticks.
            ambience(z.kind, vol, me);
        }
    }

    /**
     * Each kind has its own fixed cycle of tick periods and offsets; the chosen sound plays at the
     * player's position.
     */
    private static void ambience(String kind, float vol, Vec3 at) {
        switch (kind) {
            case "siege" -> {
                // Bass drum every 20 ticks. `(tick / 20) % 4 == 3` raises the pitch on every
                // fourth beat as an accent.
                if (tick % 20 == 0) {
                    play(at, SoundEvents.NOTE_BLOCK_BASEDRUM, vol * 0.9f, (tick / 20) % 4 == 3 ? 0.75f : 0.55f);
                }
                // Snare once per 80 ticks, at offset 50, between drum beats.
                if (tick % 80 == 50) {
                    play(at, SoundEvents.NOTE_BLOCK_SNARE, vol * 0.5f, 0.6f);
                }
            }
            case "purge" -> {
                if (tick % 30 == 0) {
                    play(at, SoundEvents.NOTE_BLOCK_BASEDRUM, vol * 0.8f, 0.5f);
                }
            }
            case "hunt" -> {
                if (tick % 60 == 0) {
                    play(at, SoundEvents.BEACON_AMBIENT, vol * 0.8f, 0.5f);
                }
                // A 47-tick cycle against the 60-tick beacon hum makes the two drift apart instead
                // of repeating in lockstep.
                if (tick % 47 == 10) {
                    play(at, SoundEvents.SOUL_ESCAPE, vol * 0.45f, 0.7f);
                }
            }
            case "bloodmoon" -> {
                if (tick % 40 == 0) {
                    play(at, SoundEvents.WARDEN_HEARTBEAT, vol * 0.5f, 0.8f);
                }
                if (tick % 160 == 80) {
                    play(at, SoundEvents.AMBIENT_CAVE, vol * 0.5f, 0.6f);
                }
            }
            case "global" -> {
                // Fires on 70% of 35-tick slots with a random pitch between 1.2 and 1.8, so the
                // chimes do not sound mechanical.
                if (tick % 35 == 0 && Math.random() < 0.7) {
                    play(at, SoundEvents.AMETHYST_BLOCK_CHIME, vol * 0.5f, 1.2f + (float) Math.random() * 0.6f);
                }
            }
            case "convoy" -> {
                if (tick % 90 == 0) {
                    play(at, SoundEvents.NOTE_BLOCK_BELL, vol * 0.6f, 0.9f);
                }
            }
            case "rally" -> {
                if (tick % 100 == 0) {
                    play(at, SoundEvents.NOTE_BLOCK_CHIME, vol * 0.5f, 1.3f);
                }
            }
            // Unknown kinds and global kinds other than bloodmoon and global stay silent.
            default -> {}
        }
    }

    private static void play(Vec3 at, SoundEvent s, float vol, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // The config master volume scales every ambience sound; a result at or below 0.01 is
        // skipped rather than played inaudibly.
        float v = vol * RanksClientConfig.soundVolume();
        if (mc.level == null || v <= 0.01f) {
            return;
        }
        // Played as a local, non-networked sound with no distance delay, since `at` is the
        // listener's own position.
        mc.level.playLocalSound(at.x, at.y, at.z, s, SoundSource.AMBIENT, v, pitch, false);
    }

    private static void play(Vec3 at, Holder<SoundEvent> s, float vol, float pitch) {
        // Lets callers pass the `Holder`-wrapped `SoundEvents` constants; this overload unwraps
        // them and delegates.
        play(at, s.value(), vol, pitch);
    }

    // ---------- rendering ----------

    public static void render(PoseStack pose, Camera camera, float partial) {
        // Works in two stages: a cheap in-range test first, and only then a `ClientFx` frame, so
        // frames with nothing nearby cost no setup.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        String dim = mc.level.dimension().location().toString();
        // Fast exit when there is no data at all for this frame.
        if (ZONES.isEmpty() && MONUMENTS.isEmpty() && !RallyBeacons.any(dim)) {
            return;
        }
        Vec3 cam = camera.getPosition();
        long now = System.currentTimeMillis();

        boolean any = false;
        for (Zone z : ZONES.values()) {
            // `&&` binds tighter than `||`, so any global zone counts regardless of dimension.
            // Local zones count within radius + 220 blocks horizontally.
            if (z.radius <= 0 || z.dim.equals(dim) && horiz2(cam, z.x, z.z) <= sq(z.radius + 220)) {
                any = true;
                break;
            }
        }
        if (!any) {
            for (MonumentView m : MONUMENTS) {
                // Expiry is compared with `System.currentTimeMillis()`, so it is a wall-clock
                // epoch millisecond value. Expired monuments are skipped in both passes.
                if (m.expiry() > now && m.dim().equals(dim)
                        && cam.distanceToSqr(m.x(), m.y(), m.z()) <= sq(MONUMENT_RANGE)) {
                    any = true;
                    break;
                }
            }
        }
        if (!any) {
            any = RallyBeacons.any(dim);
        }
        if (!any) {
            return;
        }

        // The `finally` pops the pose stack and ends the frame even if a draw call throws partway
        // through.
        FxContext ctx = ClientFx.beginFrame(pose, camera, partial);
        try {
            float t = ctx.time;
            for (Zone z : ZONES.values()) {
                // Global zones draw weather around the camera: ashes for bloodmoon, aurora for
                // global, nothing for other kinds.
                if (z.radius <= 0) {
                    if (z.kind.equals("bloodmoon")) {
                        ashes(ctx, cam, t);
                    } else if (z.kind.equals("global")) {
                        aurora(ctx, cam, t);
                    }
                    continue;
                }
                if (!z.dim.equals(dim)) {
                    continue;
                }
                double d2 = horiz2(cam, z.x, z.z);
                // Same 220-block margin as the pre-check, so the pre-check and the draw agree on
                // which zones are visible.
                if (d2 > sq(z.radius + 220)) {
                    continue;
                }
                zone(ctx, z, cam, t, Math.sqrt(d2));
            }
            // Live convoy: a dashed guide line between the convoy and its
            // destination, drawn while the convoy is within 260 blocks.
            Zone convoy = null;
            // If several convoy or destination zones exist in this dimension, the last one in map
            // order wins.
            Zone convoyDest = null;
            for (Zone z : ZONES.values()) {
                if (!z.dim.equals(dim)) {
                    continue;
                }
                if (z.kind.equals("convoy")) {
                    convoy = z;
                } else if (z.kind.equals("convoy_dest")) {
                    convoyDest = z;
                }
            }
            // The line is drawn only when both ends are known and the camera is within 260 blocks
            // horizontally of the convoy itself.
            if (convoy != null && convoyDest != null && horiz2(cam, convoy.x, convoy.z) <= sq(260)) {
                guideLine(ctx, convoy, convoyDest, t);
            }
            for (MonumentView m : MONUMENTS) {
                if (m.expiry() <= now || !m.dim().equals(dim)) {
                    continue;
                }
                if (cam.distanceToSqr(m.x(), m.y(), m.z()) > sq(MONUMENT_RANGE)) {
                    continue;
                }
                monument(ctx, m, t);
            }
            RallyBeacons.render(ctx, dim, cam, t);
        } finally {
            pose.popPose();
            ClientFx.endFrame(ctx);
        }
    }

    /**
     * Returns squared horizontal distance; callers compare it with `sq(limit)` to avoid a square
     * root.
     */
    private static double horiz2(Vec3 cam, double x, double z) {
        double dx = cam.x - x;
        double dz = cam.z - z;
        return dx * dx + dz * dz;
    }

    private static double sq(double v) {
        return v * v;
    }

    /** Ground-anchored zone: glowing ground ring, beacon pillars and a kind-specific centerpiece. */
    private static void zone(FxContext ctx, Zone z, Vec3 cam, float t, double dist) {
        // Draws the parts every local zone has, then a centerpiece chosen by kind. `dist` is the
        // horizontal camera distance, which `dome` uses for its inside test.
        Matrix4f m = ctx.matrix;
        int q = ctx.quality;
        int color = z.color;
        // Lightened variant used for bright cores and the pulse ring.
        int light = FxGeom.lighten(color, 0.55f);
        Vec3 c = new Vec3(z.x, z.y + 0.08, z.z);
        double r = z.radius;

        boolean hunt = z.kind.equals("hunt");
        // Ground ring plus an expanding, fading pulse ring.
        int segs = q >= 2 ? 48 : q == 1 ? 32 : 20;
        // Ring segment count scales with quality: 48, 32, or 20 at the lowest level.
        FxGeom.ringFlat(ctx.additive, m, c, r, 0.18, color, 0.55f, segs);
        // Pulse phase repeats in [0,1). The ring grows from 15% to 100% of the radius while its
        // alpha drops from 0.5 to 0. At phase 0.5 it is 0.575 × r wide with alpha 0.25.
        float pulse = (t * 0.012f) % 1f;
        FxGeom.ringFlat(ctx.additive, m, c.add(0, 0.03, 0), r * (0.15 + 0.85 * pulse), 0.10, light, (1f - pulse) * 0.5f,
                segs);

        // Beacon cage: rotating beams (none for hunt and convoy start)
        int pillars = hunt || z.kind.equals("convoy_start") ? 0 : 4;
        // Four pillars sit on the ring at 90° spacing and rotate slowly with time. Each is 38
        // blocks tall, drawn as a thin bright core inside a wide faint glow.
        for (int i = 0; i < pillars; i++) {
            double a = i * Math.PI / 2 + t * 0.004;
            Vec3 base = new Vec3(z.x + Math.cos(a) * r, z.y, z.z + Math.sin(a) * r);
            Vec3 top = base.add(0, 38, 0);
            FxGeom.ribbonCross(ctx.additive, m, base, top, 0.14, light, 0.85f, 0);
            FxGeom.ribbonCross(ctx.additive, m, base, top, 0.55, color, 0.35f, 0);
        }

        // Dome kinds also get a 60-block center beacon. Race and convoy destinations get a gate,
        // hunt gets haze, and a convoy start gets a short beacon and label.
        switch (z.kind) {
            case "cache", "rally", "siege", "purge" -> {
                dome(ctx, z, cam, t, dist);
                // Tall beacon cornerstone at the center
                Vec3 top = c.add(0, 60, 0);
                FxGeom.ribbonCross(ctx.additive, m, c, top, 0.25, light, 0.9f, 0);
                FxGeom.ribbonCross(ctx.additive, m, c, top, 0.90, color, 0.30f, 0);
            }
            case "hunt" -> haze(ctx, z, t);
            case "race", "convoy_dest" -> gate(ctx, z, t);
            case "convoy_start" -> {
                // The origin is quiet: short beacon and a calmer title.
                Vec3 top = c.add(0, 18, 0);
                FxGeom.ribbonCross(ctx.additive, m, c, top, 0.15, light, 0.55f, 0);
                holo(ctx, c.add(0, 3.0, 0), "§e🚚 " + z.title, null, color);
            }
            default -> {
                // Convoy and any other kind: short beacon and the convoy label.
                Vec3 top = c.add(0, 26, 0);
                FxGeom.ribbonCross(ctx.additive, m, c, top, 0.20, light, 0.8f, 0);
                holo(ctx, c.add(0, 3.4 + Math.sin(t * 0.06) * 0.1, 0), "§6§l🚚 Convoi", "protege-le jusqu'a l'arrivee",
                        color);
            }
        }
    }

    /** Live convoy guide: a scrolling dashed line between the two anchors. */
    private static void guideLine(FxContext ctx, Zone from, Zone to, float t) {
        // Both ends are lifted 1.6 blocks off the zone origin. Anchors less than 2 blocks apart
        // draw nothing.
        Vec3 a = new Vec3(from.x, from.y + 1.6, from.z);
        Vec3 b = new Vec3(to.x, to.y + 1.6, to.z);
        double len = a.distanceTo(b);
        if (len < 2) {
            return;
        }
        // Dash count is len / 3, clamped to 4..80. For example, a 60-block gap gives 20 dashes.
        int dashes = (int) Math.min(80, Math.max(4, len / 3.0));
        // The phase shifts every dash toward the destination; each dash fills 45% of its slot.
        double phase = (t * 0.02) % 1.0;
        int color = FxGeom.lighten(from.color, 0.5f);
        for (int i = 0; i < dashes; i++) {
            double s0 = (i + phase) / dashes;
            double s1 = (i + phase + 0.45) / dashes;
            // `s1` grows with `i`, so once a dash would run past the destination, all later ones
            // would too, and the loop stops.
            if (s1 > 1.0) {
                break;
            }
            Vec3 p0 = a.lerp(b, s0);
            Vec3 p1 = a.lerp(b, s1);
            // Alpha follows a sine over the line: 0.22 at both ends, rising to 0.55 at the
            // midpoint.
            float alpha = 0.55f * (float) (0.4 + 0.6 * Math.sin(s0 * Math.PI));
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, 0.10, color, alpha, alpha);
        }
    }

    /** Race gate: a hollow ring (donut) in the zone color with a bright
     *  highlight rotating around it, a soft interior fill, orbiting sparks
     *  and a glowing ground beam. */
    private static void gate(FxContext ctx, Zone z, float t) {
        Matrix4f m = ctx.matrix;
        int color = z.color;
        int light = FxGeom.lighten(color, 0.6f);
        int segs = ctx.quality >= 2 ? 48 : 28;
        // Ring radius 4. Its center sits R + 1 above the zone origin, so the bottom of the ring
        // floats one block above ground.
        final double R = 4.0;
        Vec3 center = new Vec3(z.x, z.y + R + 1.0, z.z);

        // Gate plane turned horizontally toward the camera, spanned by (up, right).
        double dx = ctx.cam.x - z.x;
        double dz = ctx.cam.z - z.z;
        // Floored at 0.001 so a camera directly above the center does not divide by zero.
        double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // Horizontal unit vector perpendicular to the zone-to-camera direction, so the ring plane
        // always faces the camera around the vertical axis.
        Vec3 right = new Vec3(-dz / len, 0, dx / len);
        float breathe = 0.8f + 0.2f * (float) Math.sin(t * 0.08);

        // Donut: thick ring of quads, tube thickness 0.22.
        double thick = 0.22;
        // Each segment is a quad between inner radius R − 0.22 and outer radius R + 0.22.
        for (int i = 0; i < segs; i++) {
            double a0 = PI2 * i / segs;
            double a1 = PI2 * (i + 1) / segs;
            Vec3 p0i = center.add(right.scale(Math.cos(a0) * (R - thick))).add(0, Math.sin(a0) * (R - thick), 0);
            Vec3 p0o = center.add(right.scale(Math.cos(a0) * (R + thick))).add(0, Math.sin(a0) * (R + thick), 0);
            Vec3 p1o = center.add(right.scale(Math.cos(a1) * (R + thick))).add(0, Math.sin(a1) * (R + thick), 0);
            Vec3 p1i = center.add(right.scale(Math.cos(a1) * (R - thick))).add(0, Math.sin(a1) * (R - thick), 0);
            double spin = (t * 0.05) % PI2;
            // Java `%` keeps the sign of the dividend, so the double modulo wraps the angle into
            // [0, 2π).
            double d = Math.abs(((a0 - spin) % PI2 + PI2) % PI2);
            // Highlight is 1 at the spin angle and fades linearly to 0 over the next 1.2 radians,
            // giving a one-sided comet tail.
            float hi = d < 1.2 ? (float) (1.0 - d / 1.2) : 0;
            // Highlighted segments mix up to 80% toward white and rise from 0.45 to full alpha,
            // all scaled by the breathing factor.
            FxGeom.quad(ctx.additive, m, p0i, p0o, p1o, p1i, FxGeom.mix(color, 0xFFFFFF, hi * 0.8f),
                    (0.45f + 0.55f * hi) * breathe);
        }
        // Soft fill of the portal interior
        int fillSegs = ctx.quality >= 2 ? 24 : 12;
        for (int i = 0; i < fillSegs; i++) {
            double a0 = PI2 * i / fillSegs;
            double a1 = PI2 * (i + 1) / fillSegs;
            Vec3 p0 = center.add(right.scale(Math.cos(a0) * R)).add(0, Math.sin(a0) * R, 0);
            Vec3 p1 = center.add(right.scale(Math.cos(a1) * R)).add(0, Math.sin(a1) * R, 0);
            // Degenerate quads with both first vertices at the center form a triangle fan filling
            // the disc.
            FxGeom.quad(ctx.translucent, m, center, center, p1, p0, color, 0.14f * breathe, 0.02f);
        }
        // Orbiting sparks around the arch
        int sparks = ctx.quality >= 2 ? 10 : 5;
        for (int i = 0; i < sparks; i++) {
            // Sparks are evenly spaced and orbit 0.6 blocks outside the ring, with the whole set
            // rotating over time.
            double a = t * 0.06 + i * (PI2 / sparks);
            Vec3 p = center.add(right.scale(Math.cos(a) * (R + 0.6))).add(0, Math.sin(a) * (R + 0.6), 0);
            FxGeom.billboard(ctx.additive, m, ctx.camLeft, ctx.camUp, p, 0.16, (float) a, light, 0.9f);
        }
        // Ground beam, readable from far away.
        Vec3 ground = new Vec3(z.x, z.y + 0.05, z.z);
        FxGeom.ribbonCross(ctx.additive, m, ground, ground.add(0, 40, 0), 0.18, light, 0.7f * breathe, 0);

        // The title floats above the ring top and bobs by ±0.15.
        holo(ctx, center.add(0, R + 1.2 + Math.sin(t * 0.05) * 0.15, 0), "§a§l🏁 " + z.title, null, color);
    }

    private static final double PI2 = Math.PI * 2;

    /** Latitude/longitude dome; quad alpha decreases toward the dome apex. */
    private static void dome(FxContext ctx, Zone z, Vec3 cam, float t, double dist) {
        int q = ctx.quality;
        // Draws a hemisphere in `latN` elevation bands × `lonN` longitude slices, with quality
        // setting the counts.
        int latN = q >= 2 ? 6 : 4;
        int lonN = q >= 2 ? 40 : q == 1 ? 28 : 16;
        double R = z.radius;
        float breathe = 0.85f + 0.15f * (float) Math.sin(t * 0.05);
        // `dist` is horizontal, so a camera anywhere inside the footprint, even above the dome,
        // halves the alpha.
        float inside = dist < R ? 0.5f : 1f; // inner surface is softer
        int color = z.color;
        Matrix4f m = ctx.matrix;

        for (int i = 0; i < latN; i++) {
            double th0 = Math.PI / 2 * i / latN;
            double th1 = Math.PI / 2 * (i + 1) / latN;
            // Band alpha falls linearly from 0.16 at the base to 0.03 at the apex. With `latN` = 4
            // the band edges are 0.16, 0.1275, 0.095, 0.0625 and 0.03.
            float a0 = (0.16f - 0.13f * i / latN) * breathe * inside;
            float a1 = (0.16f - 0.13f * (i + 1) / latN) * breathe * inside;
            double y0 = z.y + Math.sin(th0) * R;
            double y1 = z.y + Math.sin(th1) * R;
            // The ring radius at elevation θ is R·cos θ and its height is R·sin θ, so the top band
            // closes to a point at the apex.
            double r0 = Math.cos(th0) * R;
            double r1 = Math.cos(th1) * R;
            for (int j = 0; j < lonN; j++) {
                double p0 = PI2 * j / lonN;
                double p1 = PI2 * (j + 1) / lonN;
                double c0 = Math.cos(p0);
                double s0 = Math.sin(p0);
                double c1 = Math.cos(p1);
                double s1 = Math.sin(p1);
                Vec3 a = new Vec3(z.x + c0 * r0, y0, z.z + s0 * r0);
                Vec3 b = new Vec3(z.x + c1 * r0, y0, z.z + s1 * r0);
                Vec3 c = new Vec3(z.x + c1 * r1, y1, z.z + s1 * r1);
                Vec3 d = new Vec3(z.x + c0 * r1, y1, z.z + s0 * r1);
                FxGeom.quad(ctx.translucent, m, a, b, c, d, color, a0, a1);
            }
        }
        // A few meridians to read the surface movement
        int lines = q >= 2 ? 8 : 4;
        // Meridians run from base to apex in 8 segments. They rotate slowly and fade toward the
        // top, so the surface visibly turns.
        for (int k = 0; k < lines; k++) {
            double ph = PI2 * k / lines + t * 0.003;
            Vec3 prev = null;
            for (int i = 0; i <= 8; i++) {
                double th = Math.PI / 2 * i / 8.0;
                Vec3 p = new Vec3(z.x + Math.cos(ph) * Math.cos(th) * R, z.y + Math.sin(th) * R,
                        z.z + Math.sin(ph) * Math.cos(th) * R);
                if (prev != null) {
                    FxGeom.ribbon(ctx.additive, m, ctx.cam, prev, p, 0.05, FxGeom.lighten(color, 0.4f),
                            0.35f * (1f - i / 9f), 0.35f * (1f - (i + 1) / 9f));
                }
                prev = p;
            }
        }
    }

    /** Low billowing translucent smoke over the hunting grounds. */
    private static void haze(FxContext ctx, Zone z, float t) {
        // Puff color is a violet tint blended 35% toward the zone color.
        int n = ctx.quality >= 2 ? 14 : 8;
        int color = FxGeom.mix(0x8030C0, z.color, 0.35f);
        VertexConsumer vc = ctx.smokeSoft();
        for (int i = 0; i < n; i++) {
            // Even-numbered puffs orbit one way and odd-numbered puffs the other. The 2.399-radian
            // step scatters their start angles around the circle.
            double a = t * 0.01 * (i % 2 == 0 ? 1 : -1) + i * 2.399;
            // Orbit radius ranges from 2.0 to 5.6 blocks by index, plus a ±0.6 wobble. `i % 4`
            // stacks puffs in layers 0.7 blocks apart.
            double rr = 2.0 + (i % 5) * 0.9 + Math.sin(t * 0.02 + i) * 0.6;
            double y = z.y + 0.4 + (i % 4) * 0.7 + Math.sin(t * 0.03 + i * 1.3) * 0.35;
            Vec3 p = new Vec3(z.x + Math.cos(a) * rr, y, z.z + Math.sin(a) * rr);
            float alpha = 0.16f + 0.08f * (float) Math.sin(t * 0.05 + i);
            FxGeom.billboardTex(vc, ctx.matrix, ctx.camLeft, ctx.camUp, p, 1.4 + (i % 3) * 0.4, (float) (t * 0.004 + i),
                    color, alpha, 0, 1);
        }
        // Faint ground stain telegraphing where the darkness lives.
        FxGeom.discFlat(ctx.additive, ctx.matrix, new Vec3(z.x, z.y + 0.05, z.z), 3.5, 0x6020A0, 0.25f, 0, 24);
    }

    /** Ember ash falling around the camera. Positions are re-seeded on a
     *  coarse grid around the camera. */
    private static void ashes(FxContext ctx, Vec3 cam, float t) {
        // The origin snaps to an 8-block grid. Particles stay put while the camera moves inside a
        // cell, and all of them re-seed when it crosses into a new cell.
        int n = ctx.quality >= 2 ? 64 : ctx.quality == 1 ? 40 : 20;
        long ox = Math.floorDiv((long) Math.floor(cam.x), 8) * 8;
        long oz = Math.floorDiv((long) Math.floor(cam.z), 8) * 8;
        for (int i = 0; i < n; i++) {
            // Hash input combines index and cell. Its low bytes give the x and z offsets within
            // ±18 blocks and a fall phase; bits 24–25 pick the size.
            long h = hash(i * 7349 + ox * 31 + oz * 17);
            double px = ox + (((h & 0xFF) / 255.0) - 0.5) * 36;
            double pz = oz + (((h >> 8 & 0xFF) / 255.0) - 0.5) * 36;
            double phase = ((h >> 16) & 0xFF) / 255.0;
            // Each flake falls 18 blocks, from 9 above the camera to 9 below, then loops. The
            // period is 18 / 0.045 = 400 time units.
            double fall = (t * 0.045 + phase * 18) % 18;
            double y = cam.y + 9 - fall + Math.sin(t * 0.02 + i) * 0.3;
            px += Math.sin(t * 0.015 + phase * 6.28) * 1.2; // wind drift
            // Fades in over the first block of fall and out over the last two. At `fall` 17 the
            // alpha is (18 − 17) / 2 × 0.6 = 0.3.
            float alpha = fall < 1 ? (float) fall * 0.6f : (fall > 16 ? (float) (18 - fall) / 2f * 0.6f : 0.6f);
            int col = (i % 3 == 0) ? 0xFF6A40 : 0xC02020; // every third is an ember spark
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, new Vec3(px, y, pz),
                    0.05 + ((h >> 24) & 3) * 0.025, (float) (t * 0.05 + i), col, alpha);
        }
    }

    /** A sky of twinkling stars and aurora ribbons for global events. */
    private static void aurora(FxContext ctx, Vec3 cam, float t) {
        // Stars: additive twinkle scattered around the camera.
        int n = ctx.quality >= 2 ? 48 : ctx.quality == 1 ? 28 : 14;
        VertexConsumer star = ctx.star();
        for (int i = 0; i < n; i++) {
            // Seeded by index only, so stars keep fixed positions relative to the camera and
            // travel with it.
            long h = hash(i * 9151L);
            double a = ((h & 0xFFF) / 4096.0) * PI2 + t * 0.0015;
            // Star distance runs from 14 to 48 blocks. Height is 16 to 36.8 above the camera by `i
            // % 9`, plus a ±1.4 sway.
            double d = 14 + ((h >> 12) & 0xFF) / 255.0 * 34;
            double y = cam.y + 16 + (i % 9) * 2.6 + Math.sin(t * 0.02 + i) * 1.4;
            Vec3 p = new Vec3(cam.x + Math.cos(a) * d, y, cam.z + Math.sin(a) * d);
            float tw = (float) Math.sin(t * 0.12 + i * 1.7);
            // `tw²` lies in [0,1], so alpha twinkles between 0.25 and 0.8. Every fifth star is
            // white and the rest are gold.
            float alpha = 0.25f + 0.55f * tw * tw;
            FxGeom.billboardTex(star, ctx.matrix, ctx.camLeft, ctx.camUp, p, 0.18 + (i % 4) * 0.06, (float) (t * 0.02
                    + i), i % 5 == 0 ? 0xFFFFFF : 0xFFD24A, alpha, 0, 1);
        }
        // Aurora curtains: translucent ribbons swaying in the sky.
        double bx = Math.floor(cam.x / 40) * 40;
        for (int k = 0; k < 3; k++) {
            // Three curtains sit 26 blocks apart in z, at 42, 46 and 50 blocks above the camera.
            // The middle one is green and the outer two are gold.
            double bz = cam.z + (k - 1) * 26;
            double y = cam.y + 42 + k * 4;
            int cols = 14;
            Vec3 prevA = null;
            Vec3 prevB = null;
            for (int i = 0; i <= cols; i++) {
                double x = bx - 80 + i * 12;
                double wave = Math.sin(x * 0.05 + t * 0.012 + k) * 4;
                double zz = bz + Math.sin(x * 0.03 - t * 0.008 + k * 2) * 6;
                Vec3 a = new Vec3(x, y + wave, zz - 3.5);
                Vec3 b = new Vec3(x, y + wave + 0.4, zz + 3.5);
                // The first column only records its edge; every later column closes a quad with
                // the previous one.
                if (prevA != null) {
                    float al = 0.07f + 0.04f * (float) Math.sin(t * 0.03 + i + k);
                    FxGeom.quad(ctx.translucent, ctx.matrix, prevA, prevB, b, a, k == 1 ? 0x7CFFB0 : 0xFFD24A, al);
                }
                prevA = a;
                prevB = b;
            }
        }
    }

    private static void monument(FxContext ctx, MonumentView mv, float t) {
        // Draws a 24-block beacon with a halo, a ground disc, two hoops bobbing out of phase, and
        // the title with its subtitle floating above.
        Matrix4f m = ctx.matrix;
        // Masked to RGB, like zone colors, before lightening and use as a text color.
        int color = mv.color() & 0xFFFFFF;
        int light = FxGeom.lighten(color, 0.6f);
        Vec3 base = new Vec3(mv.x(), mv.y() + 0.05, mv.z());
        float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.06);

        // Tall beacon + halo.
        FxGeom.ribbonCross(ctx.additive, m, base, base.add(0, 24, 0), 0.12, light, 0.7f * pulse, 0);
        FxGeom.ribbonCross(ctx.additive, m, base, base.add(0, 24, 0), 0.45, color, 0.25f * pulse, 0);
        FxGeom.discFlat(ctx.additive, m, base, 1.8, color, 0.45f, 0, 24);
        // Two bobbing hoops around the plinth
        double h1 = 1.0 + Math.sin(t * 0.04) * 0.5;
        double h2 = 1.8 + Math.sin(t * 0.04 + 2.1) * 0.5;
        FxGeom.ringFlat(ctx.additive, m, base.add(0, h1, 0), 1.1, 0.07, light, 0.8f, 28);
        FxGeom.ringFlat(ctx.additive, m, base.add(0, h2, 0), 0.8, 0.06, color, 0.7f, 28);

        holo(ctx, base.add(0, 3.2 + Math.sin(t * 0.05) * 0.1, 0), "§l🏆 " + mv.title(), mv.sub(), color);
    }

    /** Draws a finish gate at the given point. */
    static void finishGate(FxContext ctx, Vec3 at, int color, float t) {
        // Reuse the gate shape with no existing zone instance.
        gate(ctx, new Zone(null, "race", "", at.x, at.y, at.z, 0, color, "Arrivee"), t);
    }

    private static void holo(FxContext ctx, Vec3 pos, String text, String sub, int color) {
        // Standard world label at 1.8 × the base scale, which is 0.045 blocks per font pixel.
        holoScaled(ctx, pos, text, sub, color, 1.8f);
    }

    /** @param scaleMul 1.0 = standard world label; lower for small details. */
    static void holoScaled(FxContext ctx, Vec3 pos, String text, String sub, int color, float scaleMul) {
        // Marks the frame as having queued text, then draws the label in its own pushed pose so
        // the caller's matrix is left unchanged.
        ctx.textUsed = true;
        ctx.pose.pushPose();
        ctx.pose.translate(pos.x, pos.y, pos.z);
        // The camera orientation turns the label to face the viewer; the negative y scale flips
        // font coordinates, which grow downward.
        ctx.pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        float s = (1f / 40f) * scaleMul;
        ctx.pose.scale(s, -s, s);
        Matrix4f mm = ctx.pose.last().pose();
        int alpha = 0xFF << 24;
        float w = ctx.font.width(text);
        // Text is centered horizontally, sits 12 font pixels above the anchor, and is forced fully
        // opaque. `SEE_THROUGH` and full-bright light keep it readable through walls and in
        // darkness.
        ctx.font.drawInBatch(text, -w / 2f, -12, color & 0xFFFFFF | alpha, false, mm, ctx.buffers,
                Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT);
        if (sub != null && !sub.isEmpty()) {
            float w2 = ctx.font.width(sub) * 0.6f;
            ctx.pose.scale(0.6f, 0.6f, 0.6f);
            // `w2` is the width at 0.6 scale; dividing by 0.6 converts it to the already-scaled
            // pose, so the subtitle centers under the title.
            ctx.font.drawInBatch(sub, -w2 / 0.6f / 2f, 4, 0xFFFFFF | alpha, false, ctx.pose.last().pose(), ctx.buffers,
                    Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT);
        }
        ctx.pose.popPose();
    }

    private static long hash(long v) {
        // Xor-shift and multiply steps spread every input bit across the result. The final mask
        // keeps it non-negative, so callers' `>>` byte extraction always yields 0..255.
        v ^= v >>> 33;
        v *= 0xFF51AFD7ED558CCDL;
        v ^= v >>> 33;
        v *= 0xC4CEB9FE1A85EC53L;
        v ^= v >>> 33;
        return v & 0x7FFFFFFFFFFFFFFFL;
    }

    /** Screen-space effects. */
    public static void renderOverlay(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // The blood-red vignette pulses between 0.22 and 0.38 alpha while any bloodmoon zone
        // exists; otherwise it is 0.
        float red = anyZone("bloodmoon") ? 0.30f + 0.08f * (float) Math.sin(tick * 0.08) : 0;
        if (climaxTicks > 0) {
            // Flash strength is the fraction of life left times a beat of 0.25 to 0.6. At 55 ticks
            // left it ranges from 0.125 to 0.3.
            float k = climaxTicks / (float) CLIMAX_LIFE;
            float beat = (float) Math.abs(Math.sin(tick * 0.3));
            vignette(g, climaxColor, k * (0.25f + 0.35f * beat));
        }
        // Drawn after the flash, so the red edges sit on top of it.
        if (red > 0) {
            vignette(g, 0xB01010, red);
        }
    }

    private static void vignette(GuiGraphics g, int color, float alpha) {
        int w = g.guiWidth();
        int h = g.guiHeight();
        // Alpha is capped at 1, then scaled to 0..255 and packed above the RGB bits.
        int a = (int) (Math.min(1f, alpha) * 255);
        int c = a << 24 | color & 0xFFFFFF;
        int band = h / 4;
        // Top and bottom bands each cover a quarter of the height, fading from the given alpha at
        // the edge to transparent toward the middle.
        g.fillGradient(0, 0, w, band, c, color & 0xFFFFFF);
        g.fillGradient(0, h - band, w, h, color & 0xFFFFFF, c);
        int side = w / 6;
        int strips = 8;
        for (int i = 0; i < strips; i++) {
            // Eight side strips fade quadratically inward: strip i has alpha a × (1 − i/8)². With
            // a = 255, strip 0 is 255 and strip 4 is 63.
            int ai = (int) (a * (1f - i / (float) strips) * (1f - i / (float) strips));
            int ci = (ai << 24) | (color & 0xFFFFFF);
            // Each strip is `w / 6 / 8` pixels wide by integer division, so the strips together
            // cover at most one sixth of the width per side.
            int sw = side / strips;
            g.fill(i * sw, 0, (i + 1) * sw, h, ci);
            g.fill(w - (i + 1) * sw, 0, w - i * sw, h, ci);
        }
    }
}
