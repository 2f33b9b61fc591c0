package com.solvinix.client.fx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.phys.Vec3;

/**
 * Composições maiores: raios, fluxos, projéteis que disparam outros efeitos
 * ao atingir (onHit). Tudo usa os primitivos de {@link FxGeom} guiados por
 * POSIÇÃO EXATA.
 */
public final class FxEffects {

    private FxEffects() {}

    /* ===================================================================== */
    /* RAIO / FLUXO ENTRE PONTOS FIXOS (âncoras resolvidas 1x)               */
    /* ===================================================================== */

    /** Raio/chicote entre dois pontos fixos: tronco em zigue-zague + ramos, texturizado, flicker. */
    public static class Arc extends FxEffect {
        private final Vec3 from, to;
        private final int color;
        private final float width;
        private final int branches;
        private Vec3[] pts;
        private final List<Vec3[]> branchPts = new ArrayList<>();

        public Arc(Vec3 from, Vec3 to, int color, int life, float width, int branches, long seed) {
            super(from.add(to).scale(.5), life, seed);
            this.from = from; this.to = to; this.color = color; this.width = width; this.branches = branches;
            regen();
        }

        /**
         * Rebuilds trunk and branch points from rng; called in the constructor so pts is never
         * null when render runs.
         */
        private void regen() {
            double len = to.distanceTo(from);
            // Segment count grows with distance at finer detail (2.2 per block above lod 0.75,
            // else 1.2), floor of 3; e.g. a 5-block arc gives 13 segments at high lod, 8 at low.
            int n = Math.max(3, (int) (len * (lod > 0.75f ? 2.2 : 1.2)) + 2);
            pts = new Vec3[n + 1];
            Vec3 dir = to.subtract(from).normalize();
            // When the arc runs nearly vertical, world up is almost parallel to dir and the cross
            // product would degenerate, so the X axis is used as the reference instead.
            Vec3 up = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s1 = dir.cross(up).normalize(), s2 = dir.cross(s1).normalize();
            // Jitter amplitude grows 0.04 per block from 0.12 and is capped at 0.55, so long arcs
            // don't spread into a wide cloud.
            double amp = Math.min(0.55, 0.12 + len * 0.04);
            for (int i = 0; i <= n; i++) {
                double t = (double) i / n;
                // sin(t*PI) is 0 at both ends, so the first and last points stay exactly on from
                // and to while the middle jitters most.
                double env = Math.sin(t * Math.PI); // ancorado nas pontas
                double o1 = (rng.nextDouble() * 2 - 1) * amp * env, o2 = (rng.nextDouble() * 2 - 1) * amp * env;
                pts[i] = from.add(to.subtract(from).scale(t)).add(s1.scale(o1)).add(s2.scale(o2));
            }
            branchPts.clear();
            // At low lod at most one branch is drawn, regardless of the requested count.
            int nb = lod > 0.75f ? branches : Math.min(1, branches);
            for (int b = 0; b < nb; b++) {
                // Branches start from an interior point (1..n-1); Math.max keeps nextInt's bound
                // positive.
                int at = 1 + rng.nextInt(Math.max(1, n - 1));
                Vec3 start = pts[at];
                Vec3 bd = dir.scale(.4 + rng.nextDouble() * .5).add(s1.scale(rng.nextDouble() * 2 - 1))
                        .add(s2.scale(rng.nextDouble() * 2 - 1)).normalize();
                // Branch length is 0.4 plus a random part capped at 1.5, so it scales with arc
                // length only up to about 4.3 blocks.
                double bl = .4 + rng.nextDouble() * Math.min(1.5, len * .35);
                int bn = 3; Vec3[] bp = new Vec3[bn + 1];
                for (int i = 0; i <= bn; i++) {
                    double t = (double) i / bn;
                    bp[i] = start.add(bd.scale(bl * t)).add(s1.scale((rng.nextDouble() * 2 - 1) * .15 * t))
                            .add(s2.scale((rng.nextDouble() * 2 - 1) * .15 * t));
                }
                branchPts.add(bp);
            }
        }

        /**
         * Re-rolling the shape every second tick gives the crackling motion without paying for it
         * every tick.
         */
        @Override protected void onTick() { if (age % 2 == 0) regen(); }

        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // rng is consumed during render here, so the flicker phase varies per frame and also
            // shifts the sequence used by the next regen.
            float flicker = .75f + .25f * (float) Math.sin(ctx.time * 9 + rng.nextInt(7));
            // Fades quadratically: still 75% of flicker at p=0.5, reaching 0 at p=1.
            float a = (1 - p * p) * flicker;
            int core = FxGeom.lighten(color, .85f);
            double hw = width * (.6 + .4 * flicker);
            for (int i = 0; i < pts.length - 1; i++) {
                if (lod > 0.75f) FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, pts[i], pts[i + 1],
                            hw * 3.2, color, a * .35f, a * .35f);
                if (ctx.textured) { // filamento vivo que escorre pela textura
                    // Wrapped to [0,1); the strip spans 0.3 of the texture, offset per segment so
                    // the pattern slides along the bolt.
                    float u = (float) ((i * .23 + ctx.time * .3) % 1);
                    FxGeom.ribbonTex(ctx.lightning(), ctx.matrix, ctx.cam, pts[i], pts[i + 1],
                            hw * 2.2, core, a, a, u, u + 0.3f);
                } else {
                    FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, pts[i], pts[i + 1], hw, core, a, a);
                }
            }
            for (Vec3[] bp : branchPts)
                for (int i = 0; i < bp.length - 1; i++) {
                    // Alpha falls toward the branch tip, and the far end of each strip is half as
                    // bright as the near end.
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
            float p = progress(ctx.partial); float a = 1 - p;
            int core = FxGeom.lighten(color, .8f);
            if (lod > 0.75f) FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, from, to, width * 3, color, a * .3f, a * .3f);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, from, to, width, core, a * .9f, a * .9f);
            Vec3 d = to.subtract(from);
            for (int k = 0; k < (doublePulse ? 2 : 1); k++) {
                // The pulse sweeps 1.4 times faster than the fade so it reaches the far end at
                // p≈0.71; the second pulse trails by 0.25.
                float t0 = Math.min(1f, Math.max(0f, p * 1.4f - k * .25f));
                float t1 = Math.min(1f, t0 + .18f);
                // Once both ends are clamped to 1 the pulse has a zero length and is skipped.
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
        private final Vec3 from, to; private final int color; private final float size; private final double arc;
        private final Supplier<List<FxEffect>> onHit;
        public Projectile(Vec3 from, Vec3 to, int color, int life, float size, double arcHeight,
                          Supplier<List<FxEffect>> onHit, long seed) {
            // Anchored at the target rather than the launch point, since the effect ends and onHit
            // fires there.
            super(to, life, seed);
            this.from = from; this.to = to; this.color = color; this.size = size; this.arc = arcHeight;
            this.onHit = onHit;
        }
        private Vec3 at(float t) {
            Vec3 p = from.add(to.subtract(from).scale(t));
            // Adds a vertical sine lift that is zero at both ends and peaks at arcHeight midway;
            // arc <= 0 flies straight.
            return arc > 0 ? p.add(0, Math.sin(t * Math.PI) * arc, 0) : p;
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial); Vec3 head = at(p);
            int core = FxGeom.lighten(color, .7f);
            int segs = lod > 0.75f ? 4 : 2;
            for (int i = 0; i < segs; i++) {
                // Trail segments step back 0.06 of the path each; near launch they clamp to 0 and
                // the loop stops on the first empty segment.
                float ta = Math.max(0, p - 0.06f * i), tb = Math.max(0, p - 0.06f * (i + 1));
                if (ta <= tb) break;
                float fa = 1 - (float) i / segs;
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, at(tb), at(ta), size * (1.2 - .2 * i),
                        color, fa * .4f, fa * .8f);
            }
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, head, size * 1.6, ctx.time * .5f, color, .55f);
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, head, size * .8, 0, core, 1f);
        }
        /**
         * Returns the impact effects to spawn when the projectile ends; with no onHit, null means
         * nothing follows.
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
            // Rotation is fixed at construction so the flash doesn't spin between frames.
            super(at, life, seed); this.color = color; this.size = size; this.rot = rng.nextFloat() * 6.28f;
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial); float a = (1 - p) * (1 - p);
            // Grows from half size at the start to 1.5x at the end while alpha falls as (1-p)^2.
            double s = size * (.5 + p);
            FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, anchor, s, rot, color, a * .6f);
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
            // Ease-out: the radius covers 75% of r0→r1 by p=0.5, then slows.
            float p = progress(ctx.partial); float ease = 1 - (1 - p) * (1 - p);
            double r = r0 + (r1 - r0) * ease; float a = (1 - p) * .9f;
            int segs = lod > 0.75f ? 40 : 20;
            // The two rings sit at slightly different heights above the ground to avoid z-fighting
            // with it and with each other.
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
        private final float[] phase;
        public Cone(Vec3 origin, Vec3 dir, int color, int life, double angleDeg, double length, int tongues, long seed) {
            super(origin, life, seed);
            this.origin = origin; this.dir = dir.normalize(); this.color = color;
            this.angleDeg = angleDeg; this.length = length; this.tongues = tongues;
            this.phase = new float[tongues]; for (int i = 0; i < tongues; i++) phase[i] = rng.nextFloat() * 6.28f;
        }
        @Override public void render(FxContext ctx) {
            // Fades in over the first 20% of life, then out linearly over the rest.
            float p = progress(ctx.partial); float a = p < .2f ? p / .2f : 1 - (p - .2f) / .8f;
            // At low lod about half the tongues are drawn, at least 3 but never more than the
            // phases allocated.
            int n = Math.min(tongues, lod > 0.75f ? tongues : Math.max(3, tongues / 2));
            Vec3 up = new Vec3(0, 1, 0);
            // If dir is vertical the cross product is near zero, so X is used as the spread axis.
            Vec3 side = dir.cross(up); if (side.lengthSqr() < 1e-6) side = new Vec3(1, 0, 0); side = side.normalize();
            double half = Math.toRadians(angleDeg / 2);
            for (int i = 0; i < n; i++) {
                // Tongues are spread evenly across the cone angle, t from -1 to 1; a single tongue
                // points straight along dir.
                double t = n == 1 ? 0 : ((double) i / (n - 1)) * 2 - 1;
                double ang = t * half;
                double wob = Math.sin(ctx.time * .9 + phase[i]) * .12;
                Vec3 d = dir.scale(Math.cos(ang)).add(side.scale(Math.sin(ang) + wob))
                        .add(up.scale(.05 + .1 * Math.sin(ctx.time * .7 + phase[i]))).normalize();
                // Length flickers between 70% and 100% and grows in over the first third of life.
                double len = length * (.7 + .3 * Math.sin(ctx.time * 1.3 + phase[i] * 2)) * Math.min(1f, p * 3);
                Vec3 a0 = origin, a1 = origin.add(d.scale(len * .45)), a2 = origin.add(d.scale(len));
                double w = .08 + len * .06;
                int hot = FxGeom.lighten(color, .75f);
                if (ctx.textured) { // chama/gelo fluindo: textura escorre ao longo de cada língua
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
            // Fades in over the first 15% of life and out over the remaining 85%.
            float p = progress(ctx.partial); float a = p < .15f ? p / .15f : 1 - (p - .15f) / .85f;
            float pulse = .85f + .15f * (float) Math.sin(ctx.time * .6);
            int segs = lod > 0.75f ? 24 : 12;
            FxGeom.discFlat(ctx.translucent, ctx.matrix, anchor.add(0, .04, 0), radius * pulse, color, a * .45f, 0, segs);
            FxGeom.ringFlat(ctx.additive, ctx.matrix, anchor.add(0, .05, 0), radius * pulse, .08, color, a * .4f, segs);
            // Bubbles are skipped entirely below quality 1.
            if (ctx.quality >= 1) {
                int nb = lod > 0.75f ? bubbles : bubbles / 2;
                for (int i = 0; i < nb; i++) {
                    // A step of 2.399 rad spreads bubbles in a golden-angle pattern; the radius
                    // factor cycles through tenths by i*7 mod 10.
                    double ang = i * 2.399 + age * .05, r = radius * .7 * ((i * 7 % 10) / 10.0);
                    // Each bubble rises from 0.1 to 1.0 above the ground and wraps back, shrinking
                    // and fading as it climbs.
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
            this.dirs = new Vec3[count];
            for (int i = 0; i < count; i++) {
                // Evenly spaced angles with up to 0.4 rad of random jitter so the star isn't
                // perfectly regular.
                double a = 2 * Math.PI * i / count + rng.nextDouble() * .4;
                dirs[i] = flat
                        ? new Vec3(Math.cos(a), 0, Math.sin(a))
                        : new Vec3(Math.cos(a) * Math.cos(rng.nextDouble() * 1.2 - .6),
                                   Math.sin(rng.nextDouble() * 1.2 - .6),
                                   Math.sin(a) * Math.cos(rng.nextDouble() * 1.2 - .6)).normalize();
            }
        }
        @Override public void render(FxContext ctx) {
            float p = progress(ctx.partial); float a = 1 - p;
            // Rays start at 30% of their length and extend fast early (sqrt), reaching full length
            // at the end.
            double ext = length * (.3 + .7 * Math.sqrt(p));
            int core = FxGeom.lighten(color, .75f);
            // Capped at dirs.length so the low-lod halving never indexes past the array.
            int n = Math.min(dirs.length, lod > 0.75f ? count : Math.max(3, count / 2));
            for (int i = 0; i < n; i++) {
                Vec3 end = anchor.add(dirs[i].scale(ext));
                FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, end, width, core, a, 0);
            }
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
            int n = lod > 0.75f ? count : Math.max(2, count / 2);
            for (int i = 0; i < n; i++) {
                // Each particle starts 0.08 later than the previous one, so they leave the ground
                // in sequence; unstarted ones are skipped.
                float t = Math.min(1f, Math.max(0f, p * 1.3f - i * .08f));
                if (t <= 0) continue;
                double ang = i * 2.1 + t * 6;
                // Radius narrows to half as the particle climbs to full height.
                Vec3 c = anchor.add(Math.cos(ang) * radius * (1 - t * .5), t * height, Math.sin(ang) * radius * (1 - t * .5));
                float a = (1 - t) * .9f;
                FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c, .09, (float) ang, color, a * .6f);
                FxGeom.billboard(ctx.additive, ctx.matrix, ctx.camLeft, ctx.camUp, c, .045, 0, FxGeom.lighten(color, .8f), a);
            }
        }
    }
}
