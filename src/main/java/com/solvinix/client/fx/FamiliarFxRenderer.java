/*
 * Draws client-side familiar auras in two phases. tick() rebuilds a shared list of familiars
 * within the configured distance that have an effect other than "none", and every 18th counted
 * tick spawns a floating heart over each "hearts" familiar. render() walks that list each frame,
 * picks the familiar's tint or its definition's accent colour, and dispatches on the effect name
 * to one drawing mode. render only sees what the latest tick collected, so tick must run first.
 */
package com.solvinix.client.fx;

import com.solvinix.config.RanksClientConfig;
import com.solvinix.entity.FamiliarEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Auras for familiars. Each familiar carries its effect on the entity via
 * {@link FamiliarEntity#getEffect()}, so this renderer reads each familiar's
 * effect and draws its fx in the familiar's tint or accent colour.
 */
public final class FamiliarFxRenderer {
    private FamiliarFxRenderer() {}

    /**
     * Only advances on ticks that pass the level, player and pause check, so the heart cadence
     * stops while paused.
     */
    private static long tick = 0;
    /**
     * Shared between tick and render. It is cleared before the early return, so with no level, no
     * player or a paused game, render draws nothing.
     */
    private static final List<FamiliarEntity> NEARBY = new ArrayList<>();

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        NEARBY.clear();
        if (mc.level == null || mc.player == null || mc.isPaused()) return;
        tick++;
        double maxD = RanksClientConfig.maxDistance();
        double maxD2 = maxD * maxD;
        // True on counted ticks 18, 36, 54 and so on.
        boolean heartsTick = (tick % 18) == 0;
        for (Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof FamiliarEntity f)) continue;
            String effect = f.getEffect();
            // Compares squared distances, so a max distance of 16 is checked against 256.
            if (effect == null || effect.equals("none") || f.distanceToSqr(mc.player) > maxD2) continue;
            NEARBY.add(f);
            if (heartsTick && "hearts".equals(effect)) {
                // Spawns the heart up to 0.2 blocks off-centre on each horizontal axis and 0.55
                // above the familiar's position.
                Vec3 at = f.position().add((Math.random() - 0.5) * 0.4, 0.55, (Math.random() - 0.5) * 0.4);
                ClientFx.add(new FxEffects.HoloText(at, "§d❤", null, 0xFF7BB0, 26, 1.1f, 0.7, System.nanoTime()));
            }
        }
    }

    /**
     * Reflects the list from the latest tick, not the current frame.
     */
    public static boolean anyNearby() { return !NEARBY.isEmpty(); }

    /** Draws the nearby familiars' auras; returns true if any familiar effect was drawn. */
    public static boolean render(FxContext ctx) {
        boolean any = false;
        for (FamiliarEntity f : NEARBY) {
            // Skips familiars removed since the list was built.
            if (f.isRemoved()) continue;
            String effect = f.getEffect();
            Vec3 pos = f.getPosition(ctx.partial);
            float lod = ClientFx.lodFor(pos.distanceToSqr(ctx.cam));
            // A lod of zero or below culls the familiar. Modes that take lod use fewer pieces when
            // it is 0.75 or less.
            if (lod <= 0) continue;
            int tint = f.getTint();
            // A negative tint means none is set, so the definition's accent colour is used.
            int color = tint >= 0 ? tint : f.definition().accentColor();
            // The centre rises with scale: a scale multiplier of 2 puts it 0.7 above the position.
            Vec3 c = pos.add(0, 0.35 * f.getScaleMult(), 0);
            switch (effect) {
                case "glow"   -> glow(ctx, c, color);
                case "sparks" -> sparks(ctx, c, color, lod);
                case "aura"   -> aura(ctx, c, color, lod);
                case "embers" -> embers(ctx, c, color, lod);
                case "enchant"-> enchant(ctx, c, color, lod);
                case "hearts" -> hearts(ctx, c);
                case "soul"   -> soul(ctx, c, lod);
                // Unknown effect names skip the familiar without marking anything as drawn.
                default -> { continue; }
            }
            any = true;
        }
        return any;
    }

    // ── Helpers ────────────────────────────────────────────────────────────
    private static void star(FxContext ctx, Vec3 at, int sprite, double hs, float rot, int rgb, float alpha) {
        // Each sprite index picks a quarter-width strip of the star texture; sprite 2 maps u from
        // 0.5 to 0.75.
        float u0 = sprite * 0.25f;
        FxGeom.billboardTex(ctx.star(), ctx.matrix, ctx.camLeft, ctx.camUp, at, hs, rot, rgb, alpha, u0, u0 + 0.25f);
    }

    // ── Modes ──────────────────────────────────────────────────────────────
    private static void glow(FxContext ctx, Vec3 c, int color) {
        // The pulse swings between 0.6 and 1.0, so the outer glow's half-size ranges from 0.33 to
        // 0.55.
        float pulse = 0.8f + 0.2f * (float) Math.sin(ctx.time * 0.12);
        star(ctx, c, 2, 0.55 * pulse, 0, color, 0.28f);
        star(ctx, c, 0, 0.3, ctx.time * 0.03f, FxGeom.lighten(color, 0.6f), 0.35f);
    }

    private static void sparks(FxContext ctx, Vec3 c, int color, float lod) {
        int n = lod > 0.75f ? 5 : 3;
        int bright = FxGeom.lighten(color, 0.7f);
        for (int i = 0; i < n; i++) {
            // Each spark gets its own angular speed and phase, so they drift apart instead of
            // orbiting together.
            double a = ctx.time * (0.18 + i * 0.03) + i * 1.3;
            double r = 0.3 + 0.1 * Math.sin(ctx.time * 0.2 + i);
            Vec3 at = c.add(Math.cos(a) * r, Math.sin(a * 1.7) * 0.2, Math.sin(a) * r);
            // tw runs from 0 to 1, giving sizes of 0.06 to 0.09 and alpha of 0.1 to 1.0.
            float tw = 0.5f + 0.5f * (float) Math.sin(ctx.time * 0.9 + i * 2);
            star(ctx, at, i % 2, 0.06 + 0.03 * tw, ctx.time * 0.2f + i, bright, 0.9f * tw + 0.1f);
        }
    }

    private static void aura(FxContext ctx, Vec3 c, int color, float lod) {
        float pulse = 0.85f + 0.15f * (float) Math.sin(ctx.time * 0.10);
        star(ctx, c, 2, 0.7 * pulse, 0, color, 0.22f);
        int n = lod > 0.75f ? 6 : 3;
        for (int i = 0; i < n; i++) {
            // The negated time reverses the orbit. Sparks are spaced evenly, about 1.047 radians
            // apart when there are six.
            double a = -ctx.time * 0.06 + i * 6.283 / n;
            Vec3 at = c.add(Math.cos(a) * 0.45, Math.sin(ctx.time * 0.15 + i) * 0.12, Math.sin(a) * 0.45);
            star(ctx, at, 2, 0.06, 0, FxGeom.lighten(color, 0.5f), 0.8f);
        }
    }

    private static void embers(FxContext ctx, Vec3 c, int color, float lod) {
        int n = lod > 0.75f ? 6 : 3;
        int ember = FxGeom.mix(color, 0xFF8A3A, 0.5f);
        for (int i = 0; i < n; i++) {
            // h is a wrapping rise phase from 0 to 1, staggered by 1/n per ember. As h grows, an
            // ember climbs from -0.1 to 0.8, its orbit shrinks to half and it fades out.
            float h = (float) ((ctx.time * 0.025 + i * (1.0 / n)) % 1.0);
            double a = i * 2.1 + ctx.time * 0.05;
            Vec3 at = c.add(Math.cos(a) * 0.25 * (1 - h * 0.5), -0.1 + h * 0.9, Math.sin(a) * 0.25 * (1 - h * 0.5));
            float flick = 0.6f + 0.4f * (float) Math.sin(ctx.time * 0.8 + i * 3);
            star(ctx, at, 2, 0.05 + 0.03 * (1 - h), 0, FxGeom.lighten(ember, 0.4f), (1 - h) * flick);
        }
        star(ctx, c.add(0, -0.05, 0), 2, 0.3, 0, ember, 0.2f);
    }

    private static void enchant(FxContext ctx, Vec3 c, int color, float lod) {
        int segs = lod > 0.75f ? 24 : 12;
        int glyph = FxGeom.lighten(color, 0.7f);
        // The ring lies 0.25 below the centre, and at low lod it uses half the segments.
        FxGeom.ringFlat(ctx.additive, ctx.matrix, c.add(0, -0.25, 0), 0.42, 0.03, color, 0.55f, segs);
        int n = lod > 0.75f ? 4 : 2;
        for (int i = 0; i < n; i++) {
            double a = ctx.time * 0.08 + i * 6.283 / n;
            Vec3 at = c.add(Math.cos(a) * 0.42, -0.25 + Math.sin(ctx.time * 0.12 + i) * 0.1, Math.sin(a) * 0.42);
            // Even-indexed glyphs spin one way and odd-indexed ones the other.
            star(ctx, at, 1, 0.09, ctx.time * 0.15f * (i % 2 == 0 ? 1 : -1), glyph, 0.9f);
        }
        star(ctx, c, 1, 0.16, -ctx.time * 0.04f, glyph, 0.4f);
    }

    private static void hearts(FxContext ctx, Vec3 c) {
        float pulse = 0.5f + 0.5f * (float) Math.sin(ctx.time * 0.25);
        star(ctx, c, 2, 0.30 + 0.10 * pulse, 0, 0xFF7BB0, 0.25f);
        star(ctx, c, 0, 0.12, ctx.time * 0.05f, 0xFFB0D0, 0.6f);
    }

    private static void soul(FxContext ctx, Vec3 c, float lod) {
        int blue = 0x55D8FF, core = 0xCFF4FF;
        int n = lod > 0.75f ? 3 : 2;
        for (int i = 0; i < n; i++) {
            // Angles step by about a third of a turn, so three flames sit 120 degrees apart; with
            // two, they keep that spacing rather than facing each other.
            double a = i * 2.094 + ctx.time * 0.03;
            Vec3 base = c.add(Math.cos(a) * 0.18, -0.15, Math.sin(a) * 0.18);
            double h = 0.35 + 0.12 * Math.sin(ctx.time * 0.6 + i * 2);
            Vec3 top = base.add(Math.sin(ctx.time * 0.5 + i) * 0.05, h, 0);
            if (ctx.textured) {
                // u wraps within 0 to 1, and each flame scrolls across half the fire texture with
                // its own offset.
                float u = (float) ((ctx.time * 0.1 + i * 0.3) % 1.0);
                FxGeom.ribbonTex(ctx.fire(), ctx.matrix, ctx.cam, base, top, 0.09, blue, 0.9f, 0, u, u + 0.5f);
            } else {
                FxGeom.ribbon(ctx.additive, ctx.matrix, ctx.cam, base, top, 0.06, blue, 0.8f, 0);
            }
        }
        star(ctx, c, 2, 0.28, 0, blue, 0.3f);
        // tw lifts the core from 0.25 to 0.35 above the centre and fades it as it drops.
        float tw = 0.5f + 0.5f * (float) Math.sin(ctx.time * 0.7);
        star(ctx, c.add(0, 0.25 + tw * 0.1, 0), 0, 0.08, ctx.time * 0.1f, core, 0.8f * tw);
    }
}
