/*
 * Builds composite visual effects from FxGeom primitives: each nested class extends FxEffect,
 * fixes its geometry from exact world positions in its constructor, and redraws itself in render
 * from progress(ctx.partial) and ctx.time. Except for Arc, whose points onTick rebuilds every
 * second tick, fades, growth and pulses are derived from p and time on each frame rather than
 * stored. Output goes to the context's additive, translucent or textured buffers, and lod above
 * 0.75 turns on more segments, halos or particles. Projectile can hand back follow-up effects from
 * onFinish through a supplier.
 */
package com.solvinix.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Composições maiores: raios, fluxos, projéteis que disparam outros efeitos
 * ao atingir (onHit). Tudo usa os primitivos de {@link FxGeom} guiados por
 * POSIÇÃO EXATA.
 */
public final class FxEffects {

    /**
     * Holder for the nested effect classes only; it is never instantiated.
     */
    private FxEffects() {}

    /* ===================================================================== */
    /* RAIO / FLUXO ENTRE PONTOS FIXOS (âncoras resolvidas 1x)               */
    /* ===================================================================== */

    /** Raio/chicote entre dois pontos fixos: tronco em zigue-zague + ramos, texturizado, flicker. */
    public static class Arc extends FxEffect {
        /**
         * End points are fixed at construction; the anchor passed to super is their midpoint.
         */
        private final Vec3 from, to;
        private final int color;
        private final float width;
        private final int branches;
        /**
         * Trunk polyline from from to to, replaced wholesale by regen; render draws each
         * consecutive pair as one segment.
         */
        private Vec3[] pts;
        /**
         * One four-point polyline per branch, cleared and refilled on each regen.
         */
        private final List<Vec3[]> branchPts = new ArrayList<>();

        public Arc(Vec3 from, Vec3 to, int color, int life, float width, int branches, long seed) {
            super(from.add(to).scale(.5), life, seed);
            this.from = from; this.to = to; this.color = color; this.width = width; this.branches = branches;
            // Running regen here fills pts before the first render can read it.
            regen();
        }

        /**
         * Rebuilds the jagged trunk and its branches with fresh random offsets. Point count grows
         * with length: for len 5 at high lod, n = max(3, (int) 11.0 + 2) = 13, giving 14 points;
         * at low lod n = (int) 6.0 + 2 = 8.
         */
        private void regen() {
            double len = to.distanceTo(from);
            int n = Math.max(3, (int) (len * (lod > 0.75f ? 2.2 : 1.2)) + 2);
            pts = new Vec3[n + 1];
            Vec3 dir = to.subtract(from).normalize();
            // A helper axis that is not nearly parallel to dir keeps the cross product below
            // non-zero, so s1 and s2 come out as two unit vectors perpendicular to the trunk.
            Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s1 = dir.cross(up).normalize(), s2 = dir.cross(s1).normalize();
            // Jitter amplitude grows with distance but is capped: len 5 gives 0.12 + 0.2 = 0.32,
            // and any len of 10.75 or more hits the 0.55 cap.
            double amp = Math.min(0.55, 0.12 + len * 0.04);
            for (int i = 0; i <= n; i++) {
                double t = (double) i / n;
                // env = sin(pi t) is zero at t = 0 and t = 1, so the first and last points land
                // exactly on from and to, and jitter peaks mid-span.
                double env = Math.sin(t * Math.PI); // ancorado nas pontas
                double o1 = (rng.nextDouble() * 2 - 1) * amp * env, o2 = (rng.nextDouble() * 2 - 1) * amp * env;
                pts[i] = from.add(to.subtract(from).scale(t)).add(s1.scale(o1)).add(s2.scale(o2));
            }
            branchPts.clear();
            // Low lod keeps at most one branch; a branches value of zero or less gives none.
            int nb = lod > 0.75f ? branches : Math.min(1, branches);
            for (int b = 0; b < nb; b++) {
                // at falls in 1..n-1, so branches sprout from interior trunk points, never from
                // the end points.
                int at = 1 + rng.nextInt(Math.max(1, n - 1));
                Vec3 start = pts[at];
                // Branch direction leans forward along dir with weight 0.4 to 0.9, plus random
                // sideways parts along s1 and s2, then is normalised.
                Vec3 bd = dir.scale(.4 + rng.nextDouble() * .5).add(s1.scale(rng.nextDouble() * 2 - 1))
                        .add(s2.scale(rng.nextDouble() * 2 - 1)).normalize();
                // Branch length is 0.4 plus up to min(1.5, 0.35 len); for len 2 that gives 0.4 to
                // 1.1.
                double bl = .4 + rng.nextDouble() * Math.min(1.5, len * .35);
                int bn = 3; Vec3[] bp = new Vec3[bn + 1];
                // Sideways jitter is scaled by t, so each branch starts exactly on its trunk point
                // and only frays toward its tip.
                for (int i = 0; i <= bn; i++) {
                    double t = (double) i / bn;
                    bp[i] = start.add(bd.scale(bl * t)).add(s1.scale((rng.nextDouble() * 2 - 1) * .15 * t))
                            .add(s2.scale((rng.nextDouble() * 2 - 1) * .15 * t));
                }
                branchPts.add(bp);
            }
        }

        /**
         * Rebuilding on even ages makes the bolt jump to a new shape every second tick while its
         * ends stay put.
         */
        @Override protected void onTick() { if (age % 2 == 0) regen(); }

        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Flicker stays within 0.5 to 1.0; the rng.nextInt(7) phase jump changes on every
            // call, which makes the flicker irregular from frame to frame.
            float flicker = .75f + .25f * (float) Math.sin(ctx.time * 9 + rng.nextInt(7));
            // Quadratic fade-out: at p = 0.5 alpha is 0.75 times flicker, and it reaches 0 at p =
            // 1.
            float a = (1 - p * p) * flicker;
            int core = FxGeom.lighten(color, .85f);
            // Half-width follows flicker: 0.8 width at flicker 0.5, full width at flicker 1.0.
            double hw = width * (.6 + .4 * flicker);
            for (int i = 0; i < pts.length - 1; i++) {
                // The wide halo at 3.2 times the width and 35% alpha is drawn only at high lod.
                if (lod > 0.75f) FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, pts[i], pts[i + 1],
                            hw * 3.2, color, a * .35f, a * .35f);
                if (ctx.textured) { // filamento vivo que escorre pela textura
                    // u shifts with segment index and time and wraps with % 1, so the texture
                    // window u..u+0.3 slides along the bolt.
                    float u = (float) ((i * .23 + ctx.time * .3) % 1);
                    FxGeom.ribbonTex(ctx.lightning(), ctx.matrix, ctx.cam, pts[i], pts[i + 1],
                            hw * 2.2, core, a, a, u, u + 0.3f);
                } else {
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, pts[i], pts[i + 1], hw, core, a, a);
                }
            }
            for (Vec3[] bp : branchPts)
                for (int i = 0; i < bp.length - 1; i++) {
                    // Alpha drops toward the branch tip: on the four-point branches, i = 0, 1, 2
                    // give 0.8, 0.6 and 0.4 times a, and each segment's second alpha is half its
                    // first.
                    float fa = a * (1 - (float) i / bp.length) * .8f;
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, bp[i], bp[i + 1], hw * .55, core, fa, fa * .5f);
                }
        }
    }

    /** Feixe reto: núcleo + pulso viajante. */
    public static class Beam extends FxEffect {
        private final Vec3 from, to; private final int color; private final float width; private final boolean doublePulse;
        public Beam(Vec3 from, Vec3 to, int color, int life, float width, boolean doublePulse, long seed) {
            super(from.add(to).scale(.5), life, seed);
            this.from = from; this.to = to; this.color = color; this.width = width; this.doublePulse = doublePulse;
        }
        @Override public void render(FxContext ctx) {
            // a falls linearly from 1 to 0 as p goes from 0 to 1.
            float p = progress(ctx.partial); float a = 1 - p;
            int core = FxGeom.lighten(color, .8f);
            // The soft glow at three times the width is drawn only at high lod; the core below is
            // always drawn.
            if (lod > 0.75f) FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, from, to, width * 3, color, a * .3f, a * .3f);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, from, to, width, core, a * .9f, a * .9f);
            Vec3 d = to.subtract(from);
            for (int k = 0; k < (doublePulse ? 2 : 1); k++) {
                // The pulse start is clamped to 0..1, and p * 1.4 brings the first pulse to the
                // far end at p of about 0.71, with the second trailing 0.25 behind. At p = 0.5, k
                // = 0 spans 0.7 to 0.88, and k = 1 starts at 0.45.
                float t0 = Math.min(1f, Math.max(0f, p * 1.4f - k * .25f));
                float t1 = Math.min(1f, t0 + .18f);
                // Once t0 is clamped to 1, t1 also becomes 1, so the zero-length segment is
                // skipped.
                if (t1 <= t0) continue;
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, from.add(d.scale(t0)), from.add(d.scale(t1)),
                        width * 2.2, 0xFFFFFF, a, a);
            }
        }
    }

    /* ===================================================================== */
    /* PROJÉTIL com onHit → compõe outros efeitos no impacto                 */
    /* ===================================================================== */

    public static class Projectile extends FxEffect {
        /**
         * arc is the peak height of the vertical bulge; zero or less gives a straight path.
         */
        private final Vec3 from, to; private final int color; private final float size; private final double arc;
        /**
         * Builds the effects to start on impact; may be null.
         */
        private final Supplier<List<FxEffect>> onHit;
        public Projectile(Vec3 from, Vec3 to, int color, int life, float size, double arcHeight,
                          Supplier<List<FxEffect>> onHit, long seed) {
            // Unlike Arc and Beam, the anchor here is the target point, not the midpoint.
            super(to, life, seed);
            this.from = from; this.to = to; this.color = color; this.size = size; this.arc = arcHeight;
            this.onHit = onHit;
        }
        /**
         * Point at fraction t along the path; the sin(pi t) lift is 0 at both ends and equals arc
         * at t = 0.5.
         */
        private Vec3 at(float t) {
            Vec3 p = from.add(to.subtract(from).scale(t));
            return arc > 0 ? p.add(0, Math.sin(t * Math.PI) * arc, 0) : p;
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial); Vec3 head = at(p);
            int core = FxGeom.lighten(color, .7f);
            // Four trail segments at high lod, two at low.
            int segs = lod > 0.75f ? 4 : 2;
            for (int i = 0; i < segs; i++) {
                // Each trail segment covers a 0.06 slice behind the head, clamped at the start: at
                // p = 0.1, segment 0 spans 0.04 to 0.1, segment 1 spans 0 to 0.04, and segment 2
                // would be empty, so the loop stops there.
                float ta = Math.max(0, p - 0.06f * i), tb = Math.max(0, p - 0.06f * (i + 1));
                if (ta <= tb) break;
                // Segments fade and narrow toward the tail: with four segments, i = 3 has factor
                // 0.25 and width 0.6 size.
                float fa = 1 - (float) i / segs;
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, at(tb), at(ta), size * (1.2 - .2 * i),
                        color, fa * .4f, fa * .8f);
            }
            // Two stacked billboards make the head: a larger, slowly rotating glow at 55% alpha
            // and a smaller lightened core at full alpha.
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, head, size * 1.6, ctx.time * .5f, color, .55f);
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, head, size * .8, 0, core, 1f);
        }
        /**
         * The supplier is invoked only here, so the hit effects are built at that call and not at
         * construction; with no supplier this returns null.
         */
        @Override public List<FxEffect> onFinish() { return onHit != null ? onHit.get() : null; }
    }

    /* ===================================================================== */
    /* IMPACTO / EXPLOSÕES                                                   */
    /* ===================================================================== */

    /** Flash/impacto: brilho radial + expansão. */
    public static class Flash extends FxEffect {
        private final int color; private final double size; private final float rot;
        public Flash(Vec3 at, int color, int life, double size, long seed) {
            // rot is a random angle in 0..6.28 fixed per instance, so flashes are not all oriented
            // the same way.
            super(at, life, seed); this.color = color; this.size = size; this.rot = rng.nextFloat() * 6.28f;
        }
        @Override public void render(FxContext ctx) {
            // Quadratic fade: alpha is 0.25 at p = 0.5.
            float p = progress(ctx.partial); float a = (1 - p) * (1 - p);
            // Size grows from half of size at p = 0 to 1.5 times size at p = 1.
            double s = size * (.5 + p);
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, anchor, s, rot, color, a * .6f);
            // The inner core is 45% of the outer size, turned 0.78 rad against it, and lightened.
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, anchor, s * .45, rot + .78f, FxGeom.lighten(color, .8f), a);
        }
    }

    /** Onda de choque expandindo no chão (anel duplo). */
    public static class Ring extends FxEffect {
        private final int color; private final double r0, r1, thick;
        public Ring(Vec3 ground, int color, int life, double r0, double r1, double thick, long seed) {
            super(ground, life, seed); this.color = color; this.r0 = r0; this.r1 = r1; this.thick = thick;
        }
        @Override public void render(FxContext ctx) {
            // Ease-out so the ring expands fastest early: at p = 0.5 ease is 0.75, so r = r0 +
            // 0.75 (r1 - r0).
            float p = progress(ctx.partial); float ease = 1 - (1 - p) * (1 - p);
            double r = r0 + (r1 - r0) * ease; float a = (1 - p) * .9f;
            int segs = lod > 0.75f ? 40 : 20;
            // The two layers are lifted 0.05 and 0.06 above the anchor so they sit at distinct
            // heights; the outer band thickens with p.
            FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, .05, 0), r, thick * (1 + p), color, a * .5f, segs);
            FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, .06, 0), r, thick * .35, FxGeom.lighten(color, .7f), a, segs);
        }
    }

    /* ===================================================================== */
    /* FLUXOS / SOPROS                                                       */
    /* ===================================================================== */

    /** Cone de fogo/gelo/ácido soprando (com ondulação temporal). */
    public static class Cone extends FxEffect {
        private final Vec3 origin, dir; private final int color; private final double angleDeg, length; private final int tongues;
        /**
         * Random per-tongue phase keeps the tongues wobbling and stretching out of step.
         */
        private final float[] phase;
        public Cone(Vec3 origin, Vec3 dir, int color, int life, double angleDeg, double length, int tongues, long seed) {
            super(origin, life, seed);
            this.origin = origin; this.dir = dir.normalize(); this.color = color;
            this.angleDeg = angleDeg; this.length = length; this.tongues = tongues;
            this.phase = new float[tongues]; for (int i = 0; i < tongues; i++) phase[i] = rng.nextFloat() * 6.28f;
        }
        @Override public void render(FxContext ctx) {
            // Alpha ramps up over the first 20% of life, then falls linearly: both p = 0.1 and p =
            // 0.6 give 0.5.
            float p = progress(ctx.partial); float a = p < .2f ? p / .2f : 1 - (p - .2f) / .8f;
            // Low lod halves the tongue count but keeps at least three, and never exceeds tongues,
            // so phase[i] stays in bounds.
            int n = Math.min(tongues, lod > 0.75f ? tongues : Math.max(3, tongues / 2));
            Vec3 up = new Vec3(0, 1, 0);
            // When dir points straight up or down its cross product with up vanishes, so the x
            // axis is used as the sideways vector instead.
            Vec3 side = dir.cross(up); if (side.lengthSqr() < 1e-6) side = new Vec3(1, 0, 0); side = side.normalize();
            double half = Math.toRadians(angleDeg / 2);
            for (int i = 0; i < n; i++) {
                // Tongues are spread evenly over -1..1: with n = 5, t is -1, -0.5, 0, 0.5, 1,
                // fanning them across the full angleDeg; a single tongue points straight along
                // dir.
                double t = n == 1 ? 0 : ((double) i / (n - 1)) * 2 - 1;
                double ang = t * half;
                double wob = Math.sin(ctx.time * .9 + phase[i]) * .12;
                // Each tongue direction combines the fan angle, a sideways wobble of up to 0.12
                // and a small upward drift, then is normalised.
                Vec3 d = dir.scale(Math.cos(ang)).add(side.scale(Math.sin(ang) + wob))
                        .add(up.scale(.05 + .1 * Math.sin(ctx.time * .7 + phase[i]))).normalize();
                // Length pulses between 0.4 and 1.0 of length, and min(1, 3p) grows it in over the
                // first third of the life (0.5 at p of about 0.17).
                double len = length * (.7 + .3 * Math.sin(ctx.time * 1.3 + phase[i] * 2)) * Math.min(1f, p * 3);
                // Each tongue is split at 45% of its length into a hotter inner segment and an
                // outer one whose second alpha is 0.
                Vec3 a0 = origin, a1 = origin.add(d.scale(len * .45)), a2 = origin.add(d.scale(len));
                double w = .08 + len * .06;
                int hot = FxGeom.lighten(color, .75f);
                if (ctx.textured) { // chama/gelo fluindo: textura escorre ao longo de cada língua
                    // u wraps into 0..1; the inner segment maps u..u+0.45 and the outer
                    // u+0.45..u+1, so one continuous texture span runs along each tongue.
                    float u = (float) ((ctx.time * .12 + phase[i]) % 1);
                    FxGeom.ribbonTex(ctx.fire(), ctx.matrix, ctx.cam, a0, a1, w * 1.3, hot, a, a * .9f, u, u + .45f);
                    FxGeom.ribbonTex(ctx.fire(), ctx.matrix, ctx.cam, a1, a2, w * 2.0, color, a * .9f, 0f, u + .45f, u + 1f);
                } else {
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, a0, a1, w, hot, a * .9f, a * .8f);
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, a1, a2, w * 1.5, color, a * .8f, 0f);
                }
            }
        }
    }

    /* ===================================================================== */
    /* ÁREA / NUVEM / SPLASH / RAIOS                                         */
    /* ===================================================================== */

    /** Nuvem de gás/veneno/fogo no chão (camada flat translúcida + bolhas). */
    public static class Cloud extends FxEffect {
        private final int color; private final double radius; private final int bubbles;
        public Cloud(Vec3 ground, int color, int life, double radius, int bubbles, long seed) {
            super(ground, life, seed); this.color = color; this.radius = radius; this.bubbles = bubbles;
        }
        @Override public void render(FxContext ctx) {
            // Fades in over the first 15% of life, then fades out linearly.
            float p = progress(ctx.partial); float a = p < .15f ? p / .15f : 1 - (p - .15f) / .85f;
            // The radius breathes between 0.7 and 1.0 times radius.
            float pulse = .85f + .15f * (float) Math.sin(ctx.time * .6);
            int segs = lod > 0.75f ? 24 : 12;
            FxGeom.discFlat(ctx.translucent, ctx.matrix, anchor.add(0, .04, 0), radius * pulse, color, a * .45f, 0, segs);
            FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, .05, 0), radius * pulse, .08, color, a * .4f, segs);
            // Bubbles are drawn only when ctx.quality is at least 1; low lod draws half of them,
            // rounded down.
            if (ctx.quality >= 1) {
                int nb = lod > 0.75f ? bubbles : bubbles / 2;
                for (int i = 0; i < nb; i++) {
                    // Angles advance 2.399 rad per bubble and drift slowly with age; (i * 7 % 10)
                    // / 10 gives radial fractions 0, 0.7, 0.4, 0.1, 0.8 for i = 0 to 4.
                    double ang = i * 2.399 + age * .05, r = radius * .7 * ((i * 7 % 10) / 10.0);
                    // h climbs from 0 toward 1 and wraps, offset by 0.37 per bubble; each bubble
                    // rises from 0.1 to 1.0 above the anchor while shrinking from 0.1 to 0.06 and
                    // fading.
                    float h = (float) ((ctx.time * .05 + i * .37) % 1);
                    Vec3 c = anchor.add(Math.cos(ang) * r, .1 + h * .9, Math.sin(ang) * r);
                    FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c,
                            .06 + .04 * (1 - h), 0f, color, a * (1 - h) * .8f);
                }
            }
        }
    }

    /** Raios espalhados da origem (estrela/explosão de energia). */
    public static class Rays extends FxEffect {
        private final int color; private final int count; private final double length, width; private final Vec3[] dirs;
        public Rays(Vec3 at, int color, int life, int count, double length, double width, boolean flat, long seed) {
            super(at, life, seed); this.color = color; this.count = count; this.length = length; this.width = width;
            // Directions are fixed at construction, so render only scales them.
            this.dirs = new Vec3[count];
            for (int i = 0; i < count; i++) {
                // Evenly spaced angles around the circle, each with up to 0.4 rad of random
                // jitter.
                double a = 2 * Math.PI * i / count + rng.nextDouble() * .4;
                // flat keeps rays horizontal and already unit length; otherwise three separate
                // random draws in -0.6..0.6 tilt the components before the result is normalised.
                dirs[i] = flat
                        ? new Vec3(Math.cos(a), 0, Math.sin(a))
                        : new Vec3(Math.cos(a) * Math.cos(rng.nextDouble() * 1.2 - .6),
                                   Math.sin(rng.nextDouble() * 1.2 - .6),
                                   Math.sin(a) * Math.cos(rng.nextDouble() * 1.2 - .6)).normalize();
            }
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial); float a = 1 - p;
            // Reach starts at 30% of length and grows with sqrt(p), fastest early: p = 0.25 gives
            // 0.65 length.
            double ext = length * (.3 + .7 * Math.sqrt(p));
            int core = FxGeom.lighten(color, .75f);
            // Low lod draws half the rays with a floor of three, capped at dirs.length so a small
            // count cannot index past the array.
            int n = Math.min(dirs.length, lod > 0.75f ? count : Math.max(3, count / 2));
            for (int i = 0; i < n; i++) {
                Vec3 end = anchor.add(dirs[i].scale(ext));
                FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, end, width, core, a, 0);
            }
            // Central glow of 0.35 length that shrinks to half of that as p reaches 1.
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, anchor, length * .35 * (1 - p * .5), 0, color, a * .7f);
        }
    }

    /** Espiral ascendente (energia subindo do local). */
    public static class Spiral extends FxEffect {
        private final int color; private final int count; private final double radius, height;
        public Spiral(Vec3 at, int color, int life, int count, double radius, double height, long seed) {
            super(at, life, seed); this.color = color; this.count = count; this.radius = radius; this.height = height;
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Low lod halves the particle count, keeping at least two.
            int n = lod > 0.75f ? count : Math.max(2, count / 2);
            for (int i = 0; i < n; i++) {
                // Each particle starts 0.08 later than the one before and is clamped to 0..1;
                // particle 5 begins at p of about 0.31.
                float t = Math.min(1f, Math.max(0f, p * 1.3f - i * .08f));
                if (t <= 0) continue;
                // Particles are spaced 2.1 rad apart and turn 6 rad more over their climb, while
                // the radius narrows to half as they reach height.
                double ang = i * 2.1 + t * 6;
                Vec3 c = anchor.add(Math.cos(ang) * radius * (1 - t * .5), t * height, Math.sin(ang) * radius * (1 - t * .5));
                // Alpha falls as each particle rises.
                float a = (1 - t) * .9f;
                FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c, .09, (float) ang, color, a * .6f);
                FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c, .045, 0, FxGeom.lighten(color, .8f), a);
            }
        }
    }

    /* ===================================================================== */
    /* The second wave of effect kinds.                                      */
    /* ===================================================================== */

    /** Two twisted strands wound around a faint core beam from p0 to p1. */
    public static class Helix extends FxEffect {
        private final Vec3 p0, p1;
        private final int color, color2;
        private final float width;
        private final double radius;

        public Helix(Vec3 p0, Vec3 p1, int color, int color2, int life, float width, double radius, long seed) {
            super(p0.add(p1).scale(0.5), life, seed);
            this.p0 = p0;
            this.p1 = p1;
            this.color = color;
            this.color2 = color2;
            this.width = width;
            this.radius = radius;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // a falls linearly to 0 and also shrinks the strand radius below.
            float a = 1f - p;
            Vec3 axis = p1.subtract(p0);
            double len = axis.length();
            // Coincident end points leave no axis to build on, so nothing is drawn.
            if (len < 0.0001) {
                return;
            }
            axis = axis.scale(1.0 / len);
            // side vectors perpendicular to the axis
            Vec3 up = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s1 = axis.cross(up).normalize();
            Vec3 s2 = axis.cross(s1).normalize();
            // Segments per strand scale with length, with a floor of 6: len 3 gives 12 at high lod
            // and 6 at low.
            int n = (int) Math.max(6.0, len * (lod > 0.75f ? 4 : 2));
            // At least 1.5 turns, and half a turn per unit beyond that: len 5 gives 2.5 turns.
            double turns = Math.max(1.5, len * 0.5);
            // spin advances with time and rotates both strands together.
            double spin = ctx.time * 0.6;
            // faint core beam
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, width * 0.6, FxGeom.lighten(color, 0.85f),
                    a * 0.8f, a * 0.8f);
            for (int strand = 0; strand < 2; strand++) {
                int c = strand == 0 ? color : color2;
                // The second strand is offset by pi, so the two strands stay on opposite sides of
                // the axis.
                double phase = strand * Math.PI + spin;
                Vec3 prev = null;
                for (int i = 0; i <= n; i++) {
                    double t = (double) i / n;
                    double ang = phase + t * turns * 2 * Math.PI;
                    // radius bulges in the middle and shrinks as the effect fades
                    double r = radius * Math.sin(t * Math.PI) * (0.6 + 0.4 * a);
                    // r is 0 at t = 0 and t = 1, which pins both strands to p0 and p1; at a = 0
                    // the mid bulge is 60% of radius.
                    Vec3 pt = p0.add(axis.scale(t * len)).add(s1.scale(Math.cos(ang) * r))
                            .add(s2.scale(Math.sin(ang) * r));
                    // prev is null only for the first point, so n + 1 points give n segments per
                    // strand.
                    if (prev != null) {
                        FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, pt, width, c, a * 0.9f, a * 0.9f);
                    }
                    prev = pt;
                }
            }
        }
    }

    /** A pillar of energy from anchor upward. */
    public static class Pillar extends FxEffect {
        private final int color;
        private final double height, radius;

        public Pillar(Vec3 ground, int color, int life, double height, double radius, long seed) {
            super(ground, life, seed);
            this.color = color;
            this.height = height;
            this.radius = radius;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Fades in over the first 15% of life, then fades out linearly.
            float a = p < 0.15f ? p / 0.15f : 1f - (p - 0.15f) / 0.85f;
            double h = height * Math.min(1.0, p * 2.5); // fast grow
            // Height is full from p = 0.4 on, since 2.5 times 0.4 is 1.
            Vec3 top = anchor.add(0, h, 0);
            int core = FxGeom.lighten(color, 0.8f);
            // body: bright core plus wider outer glow
            FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, top, radius * 0.35, core, a, a * 0.1f);
            FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, top, radius, color, a * 0.35f, 0f);
            // rising bands
            int rings = lod > 0.75f ? 3 : 2;
            int segs = lod > 0.75f ? 32 : 16;
            for (int i = 0; i < rings; i++) {
                // Bands are evenly phased by i / rings and wrap with % 1, so they loop upward;
                // each narrows from 1.2 to 0.6 of radius and fades as it climbs.
                float t = (p * 1.6f + (float) i / rings) % 1f;
                FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, t * h, 0),
                        radius * (1.2 - t * 0.6), 0.06, core, a * (1f - t) * 0.9f, segs);
            }
            // base disc
            FxGeom.discFlat(ctx.additive, ctx.matrix, anchor.add(0, 0.04, 0), radius * 1.4, color, a * 0.5f, 0f, segs);
        }
    }

    /** Tilted orbital rings with optional spark arcs between them. */
    public static class Orbit extends FxEffect {
        private final int color;
        private final double radius;
        private final int rings;
        private final boolean sparks;

        public Orbit(Vec3 center, int color, int life, double radius, int rings, boolean sparks, long seed) {
            super(center, life, seed);
            this.color = color;
            this.radius = radius;
            this.rings = rings;
            this.sparks = sparks;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Alpha ramps up over the first 10%, holds at 1, then fades over the last 20%: p = 0.9
            // gives 0.5.
            float a = p < 0.1f ? p / 0.1f : p > 0.8f ? (1f - p) / 0.2f : 1f;
            int segs = lod > 0.75f ? 24 : 12;
            // each ring gets its own tilt (rings=1 → fixed tilt)
            int core = FxGeom.lighten(color, 0.6f);
            for (int r = 0; r < rings; r++) {
                // Several rings take tilts evenly from 0 up to just below pi (0, pi/3, 2pi/3 for
                // three); a single ring takes 0.35 rad.
                double tilt = rings == 1 ? 0.35 : r * Math.PI / rings;
                // Speed grows with the ring index, and odd rings spin the opposite way.
                double spin = ctx.time * (0.12 + r * 0.05) * (r % 2 == 0 ? 1 : -1);
                Vec3 prev = null;
                for (int i = 0; i <= segs; i++) {
                    double ang = spin + (Math.PI * 2) * i / segs;
                    double x = Math.cos(ang) * radius, z = Math.sin(ang) * radius;
                    // Tilt rotates the circle about the x axis: z is split into a y part and a
                    // shortened z part, so the radius is kept.
                    double y = z * Math.sin(tilt);
                    z *= Math.cos(tilt);
                    Vec3 pt = anchor.add(x, y, z);
                    if (prev != null) {
                        // seg varies brightness three times around each ring and drifts with time.
                        float seg = 0.5f + 0.5f * (float) Math.sin(ang * 3 + ctx.time * 0.3);
                        FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, pt, 0.035,
                                i % 2 == 0 ? core : color, a * seg, a * seg);
                    }
                    prev = pt;
                }
            }
            // sparks between random ring positions, drawn every third tick
            if (sparks && ctx.quality >= 1 && age % 3 == 0) {
                // a1 is 1.2 to 2.2 rad ahead of a0, so the two spark ends never meet; positions
                // are redrawn on every render during a qualifying tick.
                double a0 = rng.nextDouble() * 6.28, a1 = a0 + 1.2 + rng.nextDouble();
                Vec3 q0 = anchor.add(Math.cos(a0) * radius, (rng.nextDouble() - 0.5) * radius, Math.sin(a0) * radius);
                Vec3 q1 = anchor.add(Math.cos(a1) * radius, (rng.nextDouble() - 0.5) * radius, Math.sin(a1) * radius);
                // Jittering the midpoint by up to 0.15 on each axis puts a kink in the spark.
                Vec3 mid = q0.add(q1).scale(0.5).add((rng.nextDouble() - 0.5) * 0.3,
                        (rng.nextDouble() - 0.5) * 0.3, (rng.nextDouble() - 0.5) * 0.3);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, q0, mid, 0.03, 0xFFFFFF, a, a);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, mid, q1, 0.03, 0xFFFFFF, a, a);
            }
        }
    }

    /** Rotating rune seal on the ground. */
    public static class Seal extends FxEffect {
        private final int color;
        private final double radius;

        public Seal(Vec3 ground, int color, int life, double radius, long seed) {
            super(ground, life, seed);
            this.color = color;
            this.radius = radius;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Fades in over the first 10% of life and out over the last 25%.
            float a = p < 0.1f ? p / 0.1f : p > 0.75f ? (1f - p) / 0.25f : 1f;
            Vec3 c = anchor.add(0, 0.06, 0);
            int core = FxGeom.lighten(color, 0.7f);
            int segs = lod > 0.75f ? 40 : 20;
            // outer ring + inner ring + rotating dashes between them
            FxGeom.ringFlat(ctx.additive, ctx.matrix, c, radius, 0.05, core, a * 0.9f, segs);
            FxGeom.ringFlat(ctx.additive, ctx.matrix, c, radius * 0.62, 0.04, color, a * 0.7f, segs);
            int dashes = lod > 0.75f ? 16 : 8;
            for (int i = 0; i < dashes; i++) {
                // Dashes on the 0.82 circle turn slowly one way; each covers 0.9 pi / dashes,
                // which is 45% of the spacing between dash starts.
                double a0 = ctx.time * 0.04 + Math.PI * 2 * i / dashes;
                double a1 = a0 + Math.PI / dashes * 0.9;
                Vec3 p0 = c.add(Math.cos(a0) * radius * 0.82, 0.01, Math.sin(a0) * radius * 0.82);
                Vec3 p1 = c.add(Math.cos(a1) * radius * 0.82, 0.01, Math.sin(a1) * radius * 0.82);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, 0.06, core, a * 0.8f, a * 0.2f);
                // Spokes turn the opposite way and faster, running from the inner ring at 0.62 to
                // 0.98 of radius; only even i draws one, so half the dash count appears.
                double b0 = -ctx.time * 0.06 + Math.PI * 2 * i / dashes;
                Vec3 q0 = c.add(Math.cos(b0) * radius * 0.62, 0.01, Math.sin(b0) * radius * 0.62);
                Vec3 q1 = c.add(Math.cos(b0) * radius * 0.98, 0.01, Math.sin(b0) * radius * 0.98);
                if (i % 2 == 0) {
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, q0, q1, 0.03, color, a * 0.6f, a * 0.2f);
                }
            }
        }
    }

    /** Rising, fading billboard text with an optional smaller subtitle. */
    public static class HoloText extends FxEffect {
        private final String text;
        private final String sub;
        private final int color;
        private final float scale;
        private final double rise;

        public HoloText(Vec3 at, String text, String sub, int color, int life, float scale, double rise, long seed) {
            super(at, life, seed);
            this.text = text;
            this.sub = sub;
            this.color = color;
            this.scale = scale;
            this.rise = rise;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Fades in over the first 10% of life and out over the last 30%.
            float a = p < 0.1f ? p / 0.1f : p > 0.7f ? (1f - p) / 0.3f : 1f;
            float pop = p < 0.1f ? 0.6f + 0.4f * (p / 0.1f) : 1f; // pop-in
            // The text rises linearly by rise over the whole life.
            Vec3 pos = anchor.add(0, rise * p, 0);
            ctx.textUsed = true;
            // Every transform below is undone by popPose at the end, so the shared pose stack is
            // left balanced.
            ctx.pose.pushPose();
            ctx.pose.translate(pos.x, pos.y, pos.z);
            // Rotating by the camera orientation keeps the text facing the viewer.
            ctx.pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            float s = 0.025f * scale * pop;
            // Negative y flips the font's downward y axis so the text reads upright in the world.
            ctx.pose.scale(s, -s, s);
            Matrix4f m = ctx.pose.last().pose();
            // Alpha is floored at 0.02, so even at a = 0 the top byte is 5 (0.02 times 255),
            // packed above the RGB bits.
            int alpha = ((int) (Math.max(0.02f, a) * 255) << 24);
            float w = ctx.font.width(text);
            // Centred by half its width and drawn 12 units above the anchor; the given colour
            // keeps its RGB and takes the computed alpha.
            ctx.font.drawInBatch(text, -w / 2f, -12f, (color & 0x00FFFFFF) | alpha,
                    false, m, ctx.buffers, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            if (sub != null && !sub.isEmpty()) {
                // w2 is the width after scaling; dividing by 0.6 brings it back to the unscaled
                // units the pose now multiplies by 0.6, so the subtitle is also centred.
                float w2 = ctx.font.width(sub) * 0.6f;
                ctx.pose.scale(0.6f, 0.6f, 0.6f);
                ctx.font.drawInBatch(sub, -w2 / 0.6f / 2f, 4f, 0xFFFFFF | alpha,
                        false, ctx.pose.last().pose(), ctx.buffers, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            }
            ctx.pose.popPose();
        }
    }

    /** Tumbling ice crystals flung outward and arcing down. */
    public static class IceShards extends FxEffect {
        private final int count;
        private final Vec3[] dirs;
        private final float[] spin;

        public IceShards(Vec3 at, int life, int count, long seed) {
            super(at, life, seed);
            this.count = count;
            this.dirs = new Vec3[count];
            this.spin = new float[count];
            for (int i = 0; i < count; i++) {
                // e in 0.2..1.1 sets elevation: larger e tilts the shard upward and shortens its
                // horizontal part, and the speed factor lies between 0.6 and 1.5.
                double a = rng.nextDouble() * 6.28, e = rng.nextDouble() * 0.9 + 0.2;
                dirs[i] = new Vec3(Math.cos(a) * (1 - e * 0.5), e, Math.sin(a) * (1 - e * 0.5))
                        .normalize().scale(0.6 + rng.nextDouble() * 0.9);
                spin[i] = rng.nextFloat() * 6.28f;
            }
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            float a = 1f - p * p;
            // Low lod draws count / 2 shards, rounded down.
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                Vec3 c = anchor.add(dirs[i].scale(p)).add(0, -0.8 * p * p, 0); // arc down with gravity
                // u0 selects one quarter of the texture's u range (0, 0.25, 0.5, 0.75) by index,
                // and gravity drops each shard 0.8 below its straight path at p = 1.
                float u0 = (i % 4) * 0.25f;
                if (ctx.textured) {
                    FxGeom.billboardTex(ctx.frost(), ctx.matrix, ctx.camLeft, ctx.camUp, c, 0.14,
                            spin[i] + p * 3f, 0xCFF4FF, a, u0, u0 + 0.25f);
                } else {
                    FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c, 0.06,
                            spin[i], 0xCFF4FF, a);
                }
            }
        }
    }

    /** Expanding ground shockwaves. */
    public static class ShockRings extends FxEffect {
        private final int color;
        private final double maxR;
        private final int waves;

        public ShockRings(Vec3 ground, int color, int life, double maxR, int waves, long seed) {
            super(ground, life, seed);
            this.color = color;
            this.maxR = maxR;
            this.waves = waves;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            int segs = lod > 0.75f ? 64 : 32;
            for (int w = 0; w < waves; w++) {
                // each wave is a phase-shifted, faster expansion
                float t = p * (1f + waves * 0.35f) - w * 0.35f;
                // Skips waves that have not started or have finished: with waves = 3, t = 2.05 p -
                // 0.35 w, so wave 0 runs over p 0 to 0.49 and wave 2 over about 0.34 to 0.83;
                // every wave ends before p = 1.
                if (t <= 0 || t >= 1) continue;
                float ease = 1f - (1f - t) * (1f - t); // fast expand
                double r = maxR * ease;
                float a = (1f - t) * 0.8f;
                // The outer band widens with radius, 0.3 + 0.03 r, while the bright line stays
                // 0.08.
                FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, 0.05, 0), r, 0.3 + r * 0.03,
                        color, a * 0.5f, segs);
                FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, 0.07, 0), r, 0.08,
                        FxGeom.lighten(color, 0.7f), a, segs); // bright core line
                FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, 0.05 + 0.6 * (1f - t), 0),
                        r, 0.05, color, a * 0.3f, segs); // raised ring that sinks as the wave fades
            }
        }
    }
}
