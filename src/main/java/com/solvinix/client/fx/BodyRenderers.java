/*
 * Draws decorative body effects around a player's feet position, picking one of six drawing
 * methods by style name. Each drawer animates from ctx.time, takes colours from the palette, and
 * uses fewer segments, leaves or rays when lod is 0.75 or below. All geometry goes through FxGeom
 * ribbons, flat rings, quads and strips, plus billboarded frames from the star sprite sheet via
 * the shared star helper. Only the dome drawer uses the static scratch arrays, refilling them for
 * each rib before drawing its strip.
 */
package com.solvinix.client.fx;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Renderers for the six body styles: lauriers, aureole, bouclier,
 * dome, manteau, cage. Unknown style names draw nothing.
 */
public final class BodyRenderers {

    private BodyRenderers() {}

    /**
     * Scratch buffers reused on every call; dome writes pts (7) entries per rib and passes pts as
     * the count, so pts above 16 would throw ArrayIndexOutOfBoundsException.
     */
    private static final Vec3[] P = new Vec3[16];
    private static final Vec3[] SIDES = new Vec3[16];
    private static final double[] HW = new double[16];
    private static final int[] RGB = new int[16];
    private static final float[] ALPHA = new float[16];

    /**
     * A null style throws NullPointerException from the String switch; unmatched names fall to the
     * empty default.
     */
    public static void render(FxContext ctx, String style, Player player, Vec3 feet, FxPalette pal, float lod) {
        switch (style) {
            case "aureole" ->
                aureole(ctx, player, feet, pal, lod);
            case "bouclier" ->
                bouclier(ctx, feet, pal, lod);
            case "dome" ->
                dome(ctx, feet, pal, lod);
            case "manteau" ->
                manteau(ctx, player, feet, pal, lod);
            case "cage" ->
                cage(ctx, feet, pal, lod);
            case "lauriers" ->
                lauriers(ctx, player, feet, pal, lod);
            default -> {
            }
        }
    }

    /**
     * Laurel crown: leaves circling above the head, a soft gold ring and a
     * twinkling sparkle. Uses fixed gold/leaf colours unless the palette is custom.
     */
    private static void lauriers(FxContext ctx, Player player, Vec3 feet, FxPalette pal, float lod) {
        // The crown sits 0.22 above the top of the player's bounding box and bobs by ±0.02.
        double h = player.getBbHeight() + 0.22;
        Vec3 c = feet.add(0, h + Math.sin(ctx.time * 0.07) * 0.02, 0);
        int gold = pal.custom() ? pal.main(ctx.time) : 0xFFD24A;
        int leaf = pal.custom() ? pal.pick(1, 2, ctx.time) : 0xE8C048;
        // The test is strict, so lod exactly 0.75 gives the reduced count of 7.
        int leaves = lod > 0.75F ? 14 : 7;
        double r = 0.30;
        double rot = ctx.time * 0.012;
        for (int i = 0; i < leaves; i++) {
            // Leaves are evenly spaced and the whole ring turns with rot; with 14 leaves each is
            // 2π/14 apart.
            double a = rot + Math.PI * 2 * i / leaves;
            // sin(2a) gives two small ±0.015 waves around the circle.
            Vec3 at = c.add(Math.cos(a) * r, Math.sin(a * 2) * 0.015, Math.sin(a) * r);
            // Adding about π/2 turns each leaf along the circle's tangent; the per-index phase i
            // gives each leaf its own ±0.15 wobble.
            float spin = (float) a + 1.57f + (float) Math.sin(ctx.time * 0.10 + i) * 0.15f;
            // Even leaves use gold and odd ones use leaf; 0.95 is alpha, and 0.55 to 1 is the
            // horizontal texture range, matching the argument order star uses.
            FxGeom.billboardTex(ctx.feather(), ctx.matrix, ctx.camLeft, ctx.camUp,
                    at, 0.11, spin, i % 2 == 0 ? gold : leaf, 0.95f, 0.55f, 1f);
        }
        FxGeom.ringFlat(ctx.additive, ctx.matrix, c, r, 0.02, FxGeom.lighten(gold, 0.5f), 0.60f,
                lod > 0.75f ? 24 : 12);
        // A large faint glow (sprite 2, half-size 0.40, alpha 0.16) behind the crown.
        star(ctx, c, 2, 0.40, 0f, gold, 0.16f);
        // tw runs 0..1, so the sparkle's alpha swings between 0.6 and 1.0.
        float tw = 0.5f + 0.5f * (float) Math.sin(ctx.time * 0.3);
        // The sparkle orbits at three times the crown's rotation speed, 0.06 above it.
        star(ctx, c.add(Math.cos(rot * 3) * r, 0.06, Math.sin(rot * 3) * r), 0, 0.08,
                ctx.time * 0.1f, 0xFFFFFF, 0.6f + 0.4f * tw);
    }

    /** Billboards one frame [0,3] of the star sprite sheet (four frames across). */
    private static void star(FxContext ctx, Vec3 at, int sprite, double hs, float rot, int rgb, float alpha) {
        // Frame index times a quarter picks the column: sprite 2 maps to u 0.5..0.75.
        float u0 = sprite * 0.25f;
        FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp, at, hs, rot, rgb, alpha, u0, u0 + 0.25f);
    }

    // ---- Aureole: tilted halo ring above the head + rising motes ----
    private static void aureole(FxContext ctx, Player player, Vec3 feet, FxPalette pal, float lod) {
        double h = player.getBbHeight() + 0.32;
        Vec3 c = feet.add(0, h + Math.sin(ctx.time * 0.08) * 0.03, 0);
        int color = pal.main(ctx.time);
        int bright = FxGeom.lighten(color, 0.7f);
        int segs = lod > 0.75f ? 32 : 16;
        double r = 0.30;
        double tilt = 0.18;
        Vec3 prev = null;
        // i runs through segs inclusive, so the last point meets the first and closes the ring
        // with segs segments.
        for (int i = 0; i <= segs; i++) {
            double a = (Math.PI * 2 * i / segs) + ctx.time * 0.02;
            // slight vertical tilt to give the ring a 3D feel.
            Vec3 p = c.add(Math.cos(a) * r, Math.sin(a) * r * tilt, Math.sin(a) * r);
            if (prev != null) {
                // Each segment is drawn twice: a wide dim ribbon (0.075, alpha 0.35) as glow, then
                // a thin bright core.
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, p, 0.075, color, 0.35f, 0.35f);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, p, 0.028, bright, 0.95f, 0.95f);
            }
            prev = p;
        }
        star(ctx, c, 2, 0.42, 0f, color, 0.18f);
        int motes = lod > 0.75f ? 4 : 2;
        for (int i = 0; i < motes; i++) {
            // 6.283 is about 2π, spacing motes evenly; the negative time term turns them against
            // the ring.
            double a = -ctx.time * 0.05 + i * 6.283 / motes;
            // hgt climbs from 0 to 1 over about 67 ticks, then wraps; alpha (1 - hgt) * 0.9 makes
            // each mote fade out before it resets.
            float hgt = (float) ((ctx.time * 0.015 + i * 0.25) % 1.0);
            Vec3 at = c.add(Math.cos(a) * (r + 0.10), 0.05 + hgt * 0.25, Math.sin(a) * (r + 0.10));
            star(ctx, at, 2, 0.05, 0f, bright, (1f - hgt) * 0.9f);
        }
    }

    // ---- Bouclier: cage hexagonale + etincelle orbitale ----
    private static void bouclier(FxContext ctx, Vec3 feet, FxPalette pal, float lod) {
        // Hexagonal prism of radius 0.95 from 0.12 to 2.05 above the feet.
        double r = 0.95, h0 = 0.12, h1 = 2.05;
        double rot = ctx.time * 0.008;
        float pulse = 0.5f + 0.5f * (float) Math.sin(ctx.time * 0.09);
        // Six sides, each spanning π/3 between consecutive corners.
        for (int i = 0; i < 6; i++) {
            int color = pal.pick(i, 6, ctx.time);
            int core = FxGeom.lighten(color, 0.5f);
            double a0 = rot + i * Math.PI / 3;
            double a1 = rot + (i + 1) * Math.PI / 3;
            Vec3 b0 = feet.add(Math.cos(a0) * r, h0, Math.sin(a0) * r);
            Vec3 b1 = feet.add(Math.cos(a1) * r, h0, Math.sin(a1) * r);
            Vec3 t0 = feet.add(Math.cos(a0) * r, h1, Math.sin(a0) * r);
            Vec3 t1 = feet.add(Math.cos(a1) * r, h1, Math.sin(a1) * r);
            // Even sides pulse between 0.25 and 0.60 alpha, odd sides between 0.25 and 0.46.
            float seg = 0.25f + 0.35f * pulse * (i % 2 == 0 ? 1f : 0.6f);
            // Vertical edge fading to 40% at the top, bottom edge, then top edge at 60% alpha.
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, b0, t0, 0.03, core, seg, seg * 0.4f);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, b0, b1, 0.035, color, seg, seg);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, t0, t1, 0.03, color, seg * 0.6f, seg * 0.6f);
            // faint panel only at quality >= 1 and closer range
            if (ctx.quality >= 1 && lod > 0.40f) {
                FxGeom.quad(ctx.additive, ctx.matrix, b0, b1, t1, t0, color, 0.03f + 0.03f * pulse);
            }
        }
        // The floor ring is 0.20 wider than the hexagon, at radius 1.15.
        FxGeom.ringFlat(ctx.additive, ctx.matrix, feet.add(0, 0.05, 0), r + 0.20, 0.07,
                pal.main(ctx.time), 0.22f + 0.15f * pulse, lod > 0.75f ? 36 : 18);
        double ga = ctx.time * 0.12;
        // The spark circles at the hexagon radius while drifting between h0 and h1.
        star(ctx, feet.add(Math.cos(ga) * r, h0 + (h1 - h0) * (0.5 + 0.5 * Math.sin(ctx.time * 0.05)),
                Math.sin(ga) * r), 0, 0.12, ctx.time * 0.1f, 0xFFFFFF, 0.8f);
    }

    // ---- Dome: meridian ribs + parallel rings + summit marker ----
    private static void dome(FxContext ctx, Vec3 feet, FxPalette pal, float lod) {
        int ribs = lod > 0.75f ? 8 : 4;
        int pts = 7;
        double rot = ctx.time * 0.004;
        float pulse = 0.85f + 0.15f * (float) Math.sin(ctx.time * 0.07);
        for (int k = 0; k < ribs; k++) {
            int color = pal.pickOr(k, ribs, ctx.time, 0xEDE8D8);
            double a = rot + (Math.PI * 2 * k / ribs);
            for (int j = 0; j < pts; j++) {
                // t steps 0, 1/6 … 1 from base to summit.
                double t = (double) j / (pts - 1); // 0 bas -> 1 sommet
                // A quarter arc: radius shrinks from 1.05 to about 0 while y rises from 0.08 to
                // 2.38, just under the 2.42 summit star.
                double rr = 1.05 * Math.cos(t * Math.PI / 2);
                double y = 0.08 + 2.30 * Math.sin(t * Math.PI / 2);
                P[j] = feet.add(Math.cos(a) * rr, y, Math.sin(a) * rr);
                // Ribs taper from half-width 0.040 at the base to 0.024 at the top.
                HW[j] = 0.040 * (1 - 0.4 * t);
                RGB[j] = color;
                // Alpha drops from 0.70 to 0.35 along the rib, scaled by pulse (0.70..1.0).
                ALPHA[j] = (0.70f - 0.35f * (float) t) * pulse;
            }
            // Side offsets facing the camera must be computed into SIDES before the strip reads
            // them.
            FxGeom.camSides(ctx.cam, P, pts, HW, SIDES);
            FxGeom.strip(ctx.additive, ctx.matrix, P, SIDES, pts, RGB, ALPHA);
        }
        // Three parallel rings + summit marker.
        int hoop = pal.pickOr(0, ribs, ctx.time, 0xD8D2BC);
        // Rings at heights 0.06, 0.95 and 1.75 narrow from 1.08 to 0.62 to follow the dome.
        int segs = lod > 0.75f ? 36 : 18;
        FxGeom.ringFlat(ctx.additive, ctx.matrix, feet.add(0, 0.06, 0), 1.08, 0.06, hoop, 0.35f * pulse, segs);
        FxGeom.ringFlat(ctx.additive, ctx.matrix, feet.add(0, 0.95, 0), 0.92, 0.035, hoop, 0.30f * pulse, segs);
        FxGeom.ringFlat(ctx.additive, ctx.matrix, feet.add(0, 1.75, 0), 0.62, 0.03, hoop, 0.28f * pulse, segs);
        star(ctx, feet.add(0, 2.42, 0), 2, 0.16, 0f, FxGeom.lighten(hoop, 0.6f), 0.7f);
    }

    // ---- Manteau : rayons dorsaux dans le sens du corps + fermail ----
    private static void manteau(FxContext ctx, Player player, Vec3 feet, FxPalette pal, float lod) {
        int rays = lod > 0.75f ? 12 : 6;
        // yBodyRot is in degrees; forward (-sin, 0, cos) is the body's facing and right is it
        // turned a quarter turn in the horizontal plane.
        double yaw = Math.toRadians(player.yBodyRot);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw)); // avant du corps
        Vec3 right = new Vec3(-forward.z, 0, forward.x);
        Vec3 back = forward.scale(-1);
        for (int k = 0; k < rays; k++) {
            // t spreads rays from 0 to 1; the guard avoids division by zero for a single ray.
            float t = rays > 1 ? (float) k / (rays - 1) : 0;
            // ang spans ±0.625π (±112.5°) around the back direction, fanning the rays behind and
            // around the sides.
            double ang = (t - 0.5) * Math.PI * 1.25;
            Vec3 dir = back.scale(Math.cos(ang)).add(right.scale(Math.sin(ang)));
            // Tops sit 0.32 out at height 1.48; bottoms hang 0.52 out, swing sideways up to ±0.10
            // and lift by half the swing.
            Vec3 top = feet.add(dir.scale(0.32)).add(0, 1.48, 0);
            double sway = Math.sin(ctx.time * 0.13 + k * 0.9) * 0.10;
            Vec3 bottom = feet.add(dir.scale(0.52)).add(right.scale(sway))
                    .add(0, 0.30 + Math.abs(sway) * 0.5, 0);
            // The midpoint is pushed 0.06 outward so each ray bows away from the body.
            Vec3 mid = top.add(bottom).scale(0.5).add(dir.scale(0.06));
            int color = pal.at(t, ctx.time);
            int core = FxGeom.lighten(color, 0.5f);
            // The bright core covers only the upper half; both halves fade to alpha 0 at the
            // bottom.
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, top, mid, 0.05, core, 0.65f, 0.45f);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, mid, bottom, 0.045, color, 0.45f, 0f);
            // Soft body of the ray.
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, top, bottom, 0.14, color, 0.14f, 0f);
        }
        // Fermail dans le dos, a hauteur d'epaule.
        Vec3 clasp = feet.add(back.scale(0.20)).add(0, 1.50, 0);
        star(ctx, clasp, 0, 0.14, ctx.time * 0.05f, FxGeom.lighten(pal.main(ctx.time), 0.7f), 0.85f);
    }

    // ---- Cage : 3 anneaux inclines + arcs crepitants ----
    private static void cage(FxContext ctx, Vec3 feet, FxPalette pal, float lod) {
        // Cage centre is 1.0 above the feet, radius 0.80.
        Vec3 c = feet.add(0, 1.0, 0);
        double radius = 0.80;
        int segs = lod > 0.75f ? 24 : 12;
        for (int r = 0; r < 3; r++) {
            int color = pal.pick(r, 3, ctx.time);
            int core = FxGeom.lighten(color, 0.6f);
            // Tilts are 0°, 60° and 120°.
            double tilt = r * Math.PI / 3; // meridiens a 60 degrees
            // Speeds are 0.10, 0.14 and 0.18, with the middle ring turning the other way.
            double spin = ctx.time * (0.10 + r * 0.04) * (r % 2 == 0 ? 1 : -1);
            Vec3 prev = null;
            for (int i = 0; i <= segs; i++) {
                double ang = spin + Math.PI * 2 * i / segs;
                double x = Math.cos(ang) * radius;
                double z = Math.sin(ang) * radius;
                // Incline autour de l'axe X pour creer les meridiens.
                double y = z * Math.sin(tilt);
                // y above must read z before this reassignment; together they rotate the circle
                // about the X axis.
                z = z * Math.cos(tilt);
                Vec3 pt = c.add(x, y, z);
                if (prev != null) {
                    // sin(ang * 3) gives each ring three bright bands that travel with time.
                    float seg = 0.5f + 0.5f * (float) Math.sin(ang * 3 + ctx.time * 0.3);
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, pt, 0.035,
                            i % 2 == 0 ? core : color, 0.8f * seg, 0.8f * seg);
                }
                prev = pt;
            }
        }
        // Decharge crepitante : etincelle electrique toutes ~3 tics, deterministe
        // par tranche temporelle.
        int frame = (int) (ctx.time / 3f);
        int arcs = lod > 0.75f ? 2 : 1;
        for (int k = 0; k < arcs; k++) {
            // frame changes every 3 ticks, so arcs hold their shape within a slice and jump to new
            // positions at the next.
            long id = frame * 7L + k * 131L;
            // a0 lands in [0, 6.28); a1 is 1.0 to 2.5 radians further round.
            double a0 = hash(id, 1) * 6.28;
            double a1 = a0 + 1.0 + hash(id, 2) * 1.5;
            // Endpoint heights vary within ±0.40 (half the radius) of the centre.
            Vec3 q0 = c.add(Math.cos(a0) * radius, (hash(id, 3) - 0.5) * radius, Math.sin(a0) * radius);
            Vec3 q1 = c.add(Math.cos(a1) * radius, (hash(id, 4) - 0.5) * radius, Math.sin(a1) * radius);
            // The midpoint is jittered up to ±0.15 per axis, giving each arc a kink.
            Vec3 mid = q0.add(q1).scale(0.5)
                    .add((hash(id, 5) - 0.5) * 0.30, (hash(id, 6) - 0.5) * 0.30, (hash(id, 7) - 0.5) * 0.30);
            // Fast flicker between 0.6 and 1.0 alpha, phase-shifted per arc.
            float a = 0.6f + 0.4f * (float) Math.sin(ctx.time * 5.0 + k);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, q0, mid, 0.03, 0xFFFFFF, a, a);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, mid, q1, 0.03, 0xFFFFFF, a, a);
        }
    }

    /**
     * Deterministic mix of id and salt; different salts give independent values for the same id.
     */
    private static float hash(long id, int salt) {
        long h = id * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 31;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 29;
        // Keeps the low 24 bits and divides by 2^24, giving a float in [0, 1).
        return (h & 0xFFFFFFL) / 16777216f;
    }
}
