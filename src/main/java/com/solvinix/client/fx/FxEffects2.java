package com.solvinix.client.fx;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * The second wave of effect kinds.
 */
public final class FxEffects2 {

    private FxEffects2() {
    }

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
            float a = 1f - p;
            Vec3 axis = p1.subtract(p0);
            double len = axis.length();
            // A zero-length beam has no direction to normalize, so nothing is drawn.
            if (len < 0.0001) {
                return;
            }
            axis = axis.scale(1.0 / len);
            // side vectors perpendicular to the axis
            Vec3 up = Math.abs(axis.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            Vec3 s1 = axis.cross(up).normalize();
            Vec3 s2 = axis.cross(s1).normalize();
            // There are at least 6 segments per strand, and more at high lod. A 5-block beam gets
            // 20 segments at lod>0.75 and 10 otherwise.
            int n = (int) Math.max(6.0, len * (lod > 0.75f ? 4 : 2));
            // There are at least 1.5 turns, and longer beams get half a turn per block.
            double turns = Math.max(1.5, len * 0.5);
            double spin = ctx.time * 0.6;
            // faint core beam
            FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, width * 0.6, FxGeom.lighten(color, 0.85f),
                    a * 0.8f, a * 0.8f);
            for (int strand = 0; strand < 2; strand++) {
                int c = strand == 0 ? color : color2;
                // The two strands sit half a turn (PI) apart, so they stay on opposite sides of
                // the core.
                double phase = strand * Math.PI + spin;
                Vec3 prev = null;
                for (int i = 0; i <= n; i++) {
                    double t = (double) i / n;
                    double ang = phase + t * turns * 2 * Math.PI;
                    // radius bulges in the middle and shrinks as the effect fades
                    double r = radius * Math.sin(t * Math.PI) * (0.6 + 0.4 * a);
                    Vec3 pt = p0.add(axis.scale(t * len)).add(s1.scale(Math.cos(ang) * r))
                            .add(s2.scale(Math.sin(ang) * r));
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
            // Alpha ramps linearly from 0 to 1 over the first 15% of life, then falls linearly
            // back to 0 at p=1. At p=0.575 it is 0.5.
            float a = p < 0.15f ? p / 0.15f : 1f - (p - 0.15f) / 0.85f;
            // Height reaches full value at p=0.4 and stays there while the pillar fades.
            double h = height * Math.min(1.0, p * 2.5); // fast grow
            Vec3 top = anchor.add(0, h, 0);
            int core = FxGeom.lighten(color, 0.8f);
            // body: bright core plus wider outer glow
            FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, top, radius * 0.35, core, a, a * 0.1f);
            FxGeom.ribbonCross(ctx.additive, ctx.matrix, anchor, top, radius, color, a * 0.35f, 0f);
            // rising bands
            int rings = lod > 0.75f ? 3 : 2;
            int segs = lod > 0.75f ? 32 : 16;
            for (int i = 0; i < rings; i++) {
                // Bands are spaced evenly by 1/rings and wrap with %1, so they climb from base to
                // top and restart at the base. Higher bands shrink to 0.6 of radius and fade out
                // at the top.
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
            float a = p < 0.1f ? p / 0.1f : p > 0.8f ? (1f - p) / 0.2f : 1f;
            int segs = lod > 0.75f ? 24 : 12;
            // each ring gets its own tilt (rings=1 → fixed tilt)
            int core = FxGeom.lighten(color, 0.6f);
            for (int r = 0; r < rings; r++) {
                // A single ring has a fixed tilt of 0.35 rad. Several rings are spread evenly over
                // a half turn, and ring 0 stays flat.
                double tilt = rings == 1 ? 0.35 : r * Math.PI / rings;
                // Rings turn faster with a higher index, and their direction alternates so
                // neighbouring rings counter-rotate.
                double spin = ctx.time * (0.12 + r * 0.05) * (r % 2 == 0 ? 1 : -1);
                Vec3 prev = null;
                for (int i = 0; i <= segs; i++) {
                    double ang = spin + (Math.PI * 2) * i / segs;
                    double x = Math.cos(ang) * radius, z = Math.sin(ang) * radius;
                    // Tilting about the x axis moves part of the z offset into y. The radius is
                    // kept because sin²+cos²=1.
                    double y = z * Math.sin(tilt);
                    z *= Math.cos(tilt);
                    Vec3 pt = anchor.add(x, y, z);
                    if (prev != null) {
                        float seg = 0.5f + 0.5f * (float) Math.sin(ang * 3 + ctx.time * 0.3);
                        FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, prev, pt, 0.035,
                                i % 2 == 0 ? core : color, a * seg, a * seg);
                    }
                    prev = pt;
                }
            }
            // sparks between random ring positions, drawn every third tick
            if (sparks && ctx.quality >= 1 && age % 3 == 0) {
                // The second endpoint is 1.2 to 2.2 rad ahead of the first, so an arc never joins
                // two nearly identical points.
                double a0 = rng.nextDouble() * 6.28, a1 = a0 + 1.2 + rng.nextDouble();
                Vec3 q0 = anchor.add(Math.cos(a0) * radius, (rng.nextDouble() - 0.5) * radius, Math.sin(a0) * radius);
                Vec3 q1 = anchor.add(Math.cos(a1) * radius, (rng.nextDouble() - 0.5) * radius, Math.sin(a1) * radius);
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
            float a = p < 0.1f ? p / 0.1f : p > 0.75f ? (1f - p) / 0.25f : 1f;
            Vec3 c = anchor.add(0, 0.06, 0);
            int core = FxGeom.lighten(color, 0.7f);
            int segs = lod > 0.75f ? 40 : 20;
            // outer ring + inner ring + rotating dashes between them
            FxGeom.ringFlat(ctx.additive, ctx.matrix, c, radius, 0.05, core, a * 0.9f, segs);
            FxGeom.ringFlat(ctx.additive, ctx.matrix, c, radius * 0.62, 0.04, color, a * 0.7f, segs);
            int dashes = lod > 0.75f ? 16 : 8;
            for (int i = 0; i < dashes; i++) {
                double a0 = ctx.time * 0.04 + Math.PI * 2 * i / dashes;
                // Each dash covers 90% of half its angular slot, which leaves gaps between dashes.
                double a1 = a0 + Math.PI / dashes * 0.9;
                Vec3 p0 = c.add(Math.cos(a0) * radius * 0.82, 0.01, Math.sin(a0) * radius * 0.82);
                Vec3 p1 = c.add(Math.cos(a1) * radius * 0.82, 0.01, Math.sin(a1) * radius * 0.82);
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, p0, p1, 0.06, core, a * 0.8f, a * 0.2f);
                double b0 = -ctx.time * 0.06 + Math.PI * 2 * i / dashes;
                Vec3 q0 = c.add(Math.cos(b0) * radius * 0.62, 0.01, Math.sin(b0) * radius * 0.62);
                Vec3 q1 = c.add(Math.cos(b0) * radius * 0.98, 0.01, Math.sin(b0) * radius * 0.98);
                // The radial spokes are computed for every index but drawn only for even ones, so
                // there are half as many spokes as dashes, turning the opposite way.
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
            float a = p < 0.1f ? p / 0.1f : p > 0.7f ? (1f - p) / 0.3f : 1f;
            float pop = p < 0.1f ? 0.6f + 0.4f * (p / 0.1f) : 1f; // pop-in
            Vec3 pos = anchor.add(0, rise * p, 0);
            // This marks that text was queued in the shared buffers during this frame.
            ctx.textUsed = true;
            ctx.pose.pushPose();
            ctx.pose.translate(pos.x, pos.y, pos.z);
            // Turning by the camera orientation makes the text always face the viewer.
            ctx.pose.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            float s = 0.025f * scale * pop;
            // Y is negated because font glyphs are laid out with y growing downward.
            ctx.pose.scale(s, -s, s);
            Matrix4f m = ctx.pose.last().pose();
            // Alpha is clamped to at least 0.02 so the packed ARGB never reaches zero alpha while
            // fading.
            int alpha = ((int) (Math.max(0.02f, a) * 255) << 24);
            float w = ctx.font.width(text);
            // The title is centred horizontally on its width, and its colour's own alpha byte is
            // replaced by the fade alpha.
            ctx.font.drawInBatch(text, -w / 2f, -12f, (color & 0x00FFFFFF) | alpha,
                    false, m, ctx.buffers, Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);
            // A null or empty subtitle is skipped.
            if (sub != null && !sub.isEmpty()) {
                float w2 = ctx.font.width(sub) * 0.6f;
                ctx.pose.scale(0.6f, 0.6f, 0.6f);
                // Under the 0.6 scale, the offset is in scaled units. w2/0.6/2 equals half the
                // unscaled width, which centres the subtitle.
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
            // Directions and spins are rolled once from the seeded rng, so every frame replays the
            // same shards.
            for (int i = 0; i < count; i++) {
                double a = rng.nextDouble() * 6.28, e = rng.nextDouble() * 0.9 + 0.2;
                // Higher elevation e pulls the horizontal part in, so shards leaning upward fly
                // more steeply. The speed is 0.6 to 1.5.
                dirs[i] = new Vec3(Math.cos(a) * (1 - e * 0.5), e, Math.sin(a) * (1 - e * 0.5))
                        .normalize().scale(0.6 + rng.nextDouble() * 0.9);
                spin[i] = rng.nextFloat() * 6.28f;
            }
        }

        @Override
        public void render(FxContext ctx) {
            float p = progress(ctx.partial);
            float a = 1f - p * p;
            // Low lod draws only the first half of the shards. A count of 1 then draws none.
            int n = lod > 0.75f ? count : count / 2;
            for (int i = 0; i < n; i++) {
                // Position follows a ballistic path: linear outward in p, plus a drop of 0.8*p²
                // that gives 0.8 blocks of fall at the end of life.
                Vec3 c = anchor.add(dirs[i].scale(p)).add(0, -0.8 * p * p, 0); // arc down with gravity
                // The four shards in each cycle pick one of four horizontal quarters of the frost
                // texture.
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
                // Waves not yet started (t<=0) or already finished (t>=1) are skipped, so each
                // ring is drawn only while its own t is inside (0,1).
                if (t <= 0 || t >= 1) continue;
                float ease = 1f - (1f - t) * (1f - t); // fast expand
                double r = maxR * ease;
                float a = (1f - t) * 0.8f;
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
