/*
 * Defines short-lived particle effects, each an FxEffect subclass that rolls its random values
 * (directions, sizes, phases, sprite picks) once in the constructor from the inherited rng. Each
 * render call then recomputes every position in closed form from age plus the partial tick, or
 * from progress, so nothing is stepped from frame to frame. Most effects fade by progress and draw
 * only half their particles when lod is 0.75 or lower. Drawing goes through FxGeom billboards and
 * ribbons, using textures and camera vectors taken from FxContext.
 */
package com.solvinix.client.fx;

import net.minecraft.world.phys.Vec3;

/** Additional small-particle effects. */
public final class FxParticleEffects {
    private FxParticleEffects() {
    }

    /** Textured billboard of one of the four star sprite quadrants. */
    private static void star(FxContext ctx, Vec3 at, int sprite, double hs, float rot,
                             int rgb, float alpha) {
        // The star texture is split into four horizontal quadrants of width 0.25, so sprite 2
        // gives u from 0.5 to 0.75; callers here pass only 0 to 2 or 0 to 1.
        float u0 = sprite * 0.25f;
        FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp, at, hs, rot, rgb, alpha,
                u0, u0 + 0.25f);
    }

    /** Rising smoke puff with a steady drift. */
    public static class Puff extends FxEffect {
        private final int color;
        private final double size;
        private final float rot;
        private final Vec3 drift;
        private final int sprite;
        private final boolean soft;
        private final float alphaMax;

        public Puff(Vec3 at, int color, int life, double size, Vec3 drift, long seed) {
            this(at, color, life, size, drift, false, 0.45f, seed);
        }

        public Puff(Vec3 at, int color, int life, double size, Vec3 drift, boolean soft,
                    float alphaMax, long seed) {
            super(at, life, seed);
            this.color = color;
            this.size = size;
            this.drift = drift;
            this.soft = soft;
            this.alphaMax = alphaMax;
            // Rotation (0 to 6.28 rad) and sprite quadrant (0 to 3) are rolled once, so a puff
            // keeps its look on every frame.
            this.rot = rng.nextFloat() * 6.28f;
            this.sprite = rng.nextInt(4);
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Alpha ramps linearly up over the first 15% of progress, then linearly down to 0 at p
            // = 1; with the default alphaMax of 0.45, both p = 0.075 and p = 0.575 give 0.225.
            float a = (p < 0.15f ? p / 0.15f : 1f - (p - 0.15f) / 0.85f) * alphaMax;
            // Size grows from 0.5x at p = 0 to 1.7x at p = 1.
            double s = size * (0.5 + 1.2 * p);
            // Offset is drift times p*life plus a rise of 0.025 per unit for soft puffs and 0.04
            // otherwise; with life 40 at p = 1 that lifts 1.0 or 1.6.
            Vec3 c = anchor.add(drift.scale(p * life))
                    .add(0, (soft ? 0.025 : 0.04) * p * life, 0);
            if (ctx.textured) {
                float u0 = sprite * 0.25f;
                FxGeom.billboardTex(soft ? ctx.smokeSoft() : ctx.smoke(), ctx.matrix, ctx.camLeft,
                        ctx.camUp, c, s, rot + p * 0.6f, color, a, u0, u0 + 0.25f);
            } else {
                // Untextured fallback: soft puffs use the translucent layer and others the
                // additive one, with size and alpha cut to 0.6 and the rotation kept fixed.
                FxGeom.billboard(soft ? ctx.translucent : ctx.additive, ctx.matrix, ctx.camLeft,
                        ctx.camUp, c, s * 0.6, rot, color, a * 0.6f);
            }
        }
    }

    /** Outward ring burst of tiny sparks with short trailing streaks. */
    public static class SparkBurst extends FxEffect {
        private final int color;
        private final int bright;
        private final Vec3[] start;
        private final Vec3[] vel;
        private final float[] size;
        private final float[] phase;
        private final int count;

        public SparkBurst(Vec3 at, int color, int life, int count, double ringRadius,
                          double speed, double upBias, long seed) {
            super(at, life, seed);
            this.count = count;
            this.color = color;
            this.bright = FxGeom.lighten(color, 0.75f);
            this.start = new Vec3[count];
            this.vel = new Vec3[count];
            this.size = new float[count];
            this.phase = new float[count];
            // Each spark starts on a horizontal ring of ringRadius around at, 0 to 0.15 above it,
            // and moves outward along the same angle.
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * 6.28;
                start[i] = at.add(Math.cos(a) * ringRadius, rng.nextDouble() * 0.15,
                        Math.sin(a) * ringRadius);
                double up = upBias * (0.5 + rng.nextDouble());
                // The x and z components get independent 0.6 to 1.2 factors, so sparks are not
                // exactly radial; the vertical part is upBias times 0.5 to 1.5, and all of it is
                // scaled by speed.
                vel[i] = new Vec3(Math.cos(a) * (0.6 + rng.nextDouble() * 0.6), up,
                        Math.sin(a) * (0.6 + rng.nextDouble() * 0.6)).scale(speed);
                size[i] = 0.035f + rng.nextFloat() * 0.045f; // tiny
                phase[i] = rng.nextFloat() * 6.28f;
            }
        }

        /**
         * Closed-form position with exponential drag: displacement is vel*(1-e^(-0.14t))/0.14,
         * which tends to about 7.14*vel (t = 5 gives about 3.59*vel), minus a gravity drop of
         * 0.002*t², for example 0.8 at t = 20.
         */
        private Vec3 at(int i, float t) {
            double drag = (1 - Math.exp(-t * 0.14)) / 0.14;
            return start[i].add(vel[i].scale(drag)).add(0, -0.004 * t * t * 0.5, 0);
        }

        @Override
        public void render(FxContext ctx) {
            float t = age + ctx.partial;
            float p = progress(ctx.partial);
            // Full alpha until p = 0.6, then linear down to 0; p = 0.8 gives 0.5.
            float a = p < 0.6f ? 1f : (1f - p) / 0.4f;
            // Integer halving at low lod means count 7 draws 3 sparks and count 1 draws none.
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                Vec3 c = at(i, t);
                // The tail point lies 1.5 ticks back, clamped at 0, so on the first frames the
                // trail starts at the spark's start point.
                Vec3 prev = at(i, Math.max(0, t - 1.5f));
                // twinkle
                float tw = 0.6f + 0.4f * (float) Math.sin(t * 0.9 + phase[i]);
                // Twinkle tw runs 0.2 to 1.0; the trail is half the spark size wide, with alpha 0
                // and then 0.8a, in the same order as prev then c.
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, c, size[i] * 0.5,
                        color, 0f, a * 0.8f);
                // glow halo
                float u0 = 0.5f;
                // The halo uses the third star quadrant (u 0.5 to 0.75) at 2.2x size and 0.35a,
                // unrotated, and is drawn under the core.
                FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp, c,
                        size[i] * 2.2, 0f, color, a * 0.35f, u0, u0 + 0.25f);
                // spark core from the first star quadrant, every third one white
                FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp, c,
                        size[i], phase[i] + t * 0.3f, (i % 3 == 0) ? 0xFFFFFF : bright,
                        a * tw, 0f, 0.25f);
            }
        }
    }

    /** Tossed rubble chips that fall and rest just above the ground. */
    public static class Debris extends FxEffect {
        private final int color;
        private final int color2;
        private final Vec3[] vel;
        private final float[] size;
        private final float[] spin;
        private final int count;

        public Debris(Vec3 at, int color, int life, int count, double speed, long seed) {
            super(at, life, seed);
            this.count = count;
            this.color = color;
            this.color2 = FxGeom.darken(color, 0.35f);
            this.vel = new Vec3[count];
            this.size = new float[count];
            this.spin = new float[count];
            for (int i = 0; i < count; i++) {
                // Upward speed is 1.2 to 2.4 and each horizontal axis 0.4 to 1.2, all times speed.
                double a = rng.nextDouble() * 6.28;
                vel[i] = new Vec3(Math.cos(a) * (0.4 + rng.nextDouble() * 0.8),
                        1.2 + rng.nextDouble() * 1.2,
                        Math.sin(a) * (0.4 + rng.nextDouble() * 0.8)).scale(speed);
                size[i] = 0.025f + rng.nextFloat() * 0.03f;
                spin[i] = rng.nextFloat() * 6.28f;
            }
        }

        @Override
        public void render(FxContext ctx) {
            float t = age + ctx.partial;
            float p = progress(ctx.partial);
            // Holds alpha at 0.95 until p = 0.7, then fades linearly to 0 at p = 1.
            float a = p < 0.7f ? 0.95f : 0.95f * (1f - p) / 0.3f;
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                // Ballistic height with gravity 0.018: speed 0.1 with vy 0.18 returns to zero when
                // 0.18t = 0.009t², at t = 20.
                double y = vel[i].y * t - 0.018 * t * t * 0.5;
                // Landed chips are held 0.02 above anchor height, but x and z are not clamped, so
                // they keep sliding outward at 0.9 of their velocity.
                if (y < 0.02) {
                    y = 0.02;
                }
                Vec3 c = anchor.add(vel[i].x * t * 0.9, y, vel[i].z * t * 0.9);
                // Even indices use the base color and odd ones the darkened one, drawn from the
                // third quadrant of the soft smoke texture.
                FxGeom.billboardTex(ctx.smokeSoft(), ctx.matrix, ctx.camLeft, ctx.camUp, c,
                        size[i], spin[i] + t * 0.4f, (i % 2 == 0) ? color : color2, a,
                        0.5f, 0.75f);
            }
        }
    }

    /** Fading glowing ribbon along a segment, with a wider outer halo. */
    public static class Streak extends FxEffect {
        private final Vec3 p0;
        private final Vec3 p1;
        private final int color;
        private final double width;

        public Streak(Vec3 p0, Vec3 p1, int color, int life, double width, long seed) {
            // The anchor is the segment midpoint; the endpoints are kept separately, because
            // drawing uses them directly.
            super(p0.add(p1).scale(0.5), life, seed);
            this.p0 = p0;
            this.p1 = p1;
            this.color = color;
            this.width = width;
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Quadratic fade: p = 0.5 gives 0.25.
            float a = (1f - p) * (1f - p);
            // Width grows to 2.5x at p = 1.
            double w = width * (1.0 + p * 1.5);
            // The wide faint halo (2.2x width, 0.25a) is drawn first so that the lightened core
            // ribbon lands over it.
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, w * 2.2, color, a * 0.25f,
                    a * 0.25f);
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, w,
                    FxGeom.lighten(color, 0.6f), a * 0.8f, a * 0.8f);
        }
    }

    /** Upward confetti shower in shades of the given color and white. */
    public static class Confetti extends FxEffect {
        private final int[] colors;
        private final Vec3[] vel;
        private final float[] spin;
        private final float[] size;
        private final int[] sprite;
        private final int count;

        public Confetti(Vec3 at, int color, int life, int count, double speed, long seed) {
            super(at, life, seed);
            this.count = count;
            this.colors = new int[]{color, FxGeom.lighten(color, 0.5f), 0xFFFFFF,
                    FxGeom.lighten(color, 0.8f)};
            this.vel = new Vec3[count];
            this.spin = new float[count];
            this.size = new float[count];
            this.sprite = new int[count];
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * 6.28;
                // e is the vertical part before normalizing, from 0.35 to 1.25; the horizontal
                // factor 1-0.6e shrinks as e grows, so e = 1 gives (0.4cos, 1, 0.4sin); normalize
                // keeps only the direction, and sp of 0.5 to 1.5 times speed sets the length.
                double e = rng.nextDouble() * 0.9 + 0.35;
                double sp = speed * (0.5 + rng.nextDouble());
                vel[i] = new Vec3(Math.cos(a) * (1 - e * 0.6), e, Math.sin(a) * (1 - e * 0.6))
                        .normalize().scale(sp);
                // Spin rate is -0.3 to 0.3 rad per tick, multiplied by t when drawing.
                spin[i] = (rng.nextFloat() - 0.5f) * 0.6f;
                size[i] = 0.06f + rng.nextFloat() * 0.08f;
                sprite[i] = rng.nextInt(3);
            }
        }

        @Override
        public void render(FxContext ctx) {
            float t = age + ctx.partial;
            float p = progress(ctx.partial);
            float a = p < 0.7f ? 1f : (1f - p) / 0.3f;
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                // Drag is the same for every particle: displacement is vel*(1-e^(-0.12t))/0.12,
                // tending to about 8.33*vel, with a gravity drop of 0.005*t².
                double drag = 1 - Math.exp(-t * 0.12);
                Vec3 c = anchor.add(vel[i].scale(drag / 0.12)).add(0,
                        -0.010 * t * t * 0.5 + 0.0, 0);
                float tw = 0.6f + 0.4f * (float) Math.sin(t * 0.8 + i);
                // Colors cycle through the four palette entries by index, and the twinkle sine is
                // offset by index so neighbours blink out of step.
                star(ctx, c, sprite[i], size[i], spin[i] * t, colors[i % colors.length], a * tw);
            }
        }
    }

    /** Feather petals thrown up, then drifting and fluttering down. */
    public static class Petals extends FxEffect {
        private final int color;
        private final int color2;
        private final Vec3[] vel;
        private final float[] spin;
        private final float[] size;
        private final float[] phase;
        private final int count;

        public Petals(Vec3 at, int color, int life, int count, double speed, long seed) {
            super(at, life, seed);
            this.count = count;
            this.color = color;
            this.color2 = FxGeom.lighten(color, 0.45f);
            this.vel = new Vec3[count];
            this.spin = new float[count];
            this.size = new float[count];
            this.phase = new float[count];
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * 6.28;
                // e of 0.2 to 0.8 with horizontal factor 1-0.5e gives flatter launches than
                // Confetti.
                double e = rng.nextDouble() * 0.6 + 0.2;
                vel[i] = new Vec3(Math.cos(a) * (1 - e * 0.5), e, Math.sin(a) * (1 - e * 0.5))
                        .normalize().scale(speed * (0.5 + rng.nextDouble()));
                spin[i] = (rng.nextFloat() - 0.5f) * 0.5f;
                size[i] = 0.09f + rng.nextFloat() * 0.08f;
                phase[i] = rng.nextFloat() * 6.28f;
            }
        }

        @Override
        public void render(FxContext ctx) {
            float t = age + ctx.partial;
            float p = progress(ctx.partial);
            float a = p < 0.7f ? 0.95f : 0.95f * (1f - p) / 0.3f;
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                // The drag constant 0.15 caps travel at about 6.67*vel.
                double drag = 1 - Math.exp(-t * 0.15);
                double flutter = Math.sin(t * 0.25 + phase[i]) * 0.12; // side-to-side flutter
                // Flutter swings x by ±0.12 and z by half that, and lifts y by 0.3*|flutter| (up
                // to 0.036) against a gravity drop of 0.002*t².
                Vec3 c = anchor.add(vel[i].scale(drag / 0.15))
                        .add(flutter, -0.004 * t * t * 0.5 + Math.abs(flutter) * 0.3, flutter * 0.5);
                // Petals use the feather texture from u 0.55 to 1, rotate from their own phase at
                // their own spin rate, and alternate base and lightened colors.
                FxGeom.billboardTex(ctx.feather(), ctx.matrix, ctx.camLeft, ctx.camUp, c,
                        size[i], phase[i] + spin[i] * t, (i % 2 == 0) ? color : color2,
                        a, 0.55f, 1f);
            }
        }
    }

    /** Twinkling stars rising while circling the anchor. */
    public static class Sparkles extends FxEffect {
        private final int color;
        private final double radius;
        private final double height;
        private final int count;
        private final float[] phase;
        private final double[] ang;
        private final double[] rad;

        public Sparkles(Vec3 at, int color, int life, int count, double radius, double height,
                        long seed) {
            super(at, life, seed);
            this.color = color;
            this.radius = radius;
            this.height = height;
            this.count = count;
            this.phase = new float[count];
            this.ang = new double[count];
            this.rad = new double[count];
            for (int i = 0; i < count; i++) {
                phase[i] = rng.nextFloat();
                ang[i] = rng.nextDouble() * 6.28;
                // Each star orbits at 30% to 100% of radius.
                rad[i] = radius * (0.3 + 0.7 * rng.nextDouble());
            }
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            // Envelope ramps in over the first 15%, holds at 1 until 0.7, then fades over the last
            // 30%.
            float env = p < 0.15f ? p / 0.15f : (p > 0.7f ? (1f - p) / 0.3f : 1f);
            int n = lod > 0.75f ? count : count / 2;
            int bright = FxGeom.lighten(color, 0.7f);
            for (int i = 0; i < n; i++) {
                // The height fraction wraps: phase 0.5 at p = 0.6 gives 1.04 % 1 = 0.04, so the
                // star jumps back to the bottom; each star climbs 0.9 of height per lifetime.
                float h = (phase[i] + p * 0.9f) % 1f;
                // The angle advances with ctx.time rather than age, 0.02 rad per unit, so orbit
                // speed does not depend on life.
                double a = ang[i] + ctx.time * 0.02;
                Vec3 c = anchor.add(Math.cos(a) * rad[i], h * height, Math.sin(a) * rad[i]);
                // The absolute sine keeps twinkle between 0.4 and 1.0, and the 1.7 index offset
                // desynchronises the stars.
                float tw = 0.4f + 0.6f * (float) Math.abs(Math.sin(ctx.time * 0.35 + i * 1.7));
                // Size is 0.05 to 0.1 with twinkle, sprites alternate quadrants 0 and 1, every
                // third star is lightened, and 1-0.6h dims stars to 0.4x near the top.
                star(ctx, c, i % 2, 0.05 + 0.05 * tw, ctx.time * 0.03f + i,
                        (i % 3 == 0) ? bright : color, env * tw * (1f - h * 0.6f));
            }
        }
    }
}
