/*
 * Draws an event creature each frame by filling a fresh ProceduralParts.Ctx in render and then
 * dispatching on the variant's model string to one template method. The Ctx carries the pose,
 * buffer, light, solid vertex consumer, animation time, block states, accent color and hit tint.
 * render computes the walk swing and vertical bob once and passes them to the templates. Each
 * template pushes and pops its own pose for limbs, so sibling parts stay in the rotated, scaled
 * frame that render set up. Within 32 blocks, a name and HP bar are drawn after that frame is
 * popped, using precomputed bar strings, lazily measured widths and a name cache keyed by entity
 * id.
 */
package com.solvinix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.solvinix.data.EventCreatures;
import com.solvinix.entity.EventCreatureEntity;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * Renders EventCreatureEntity as a procedural block model picked by the variant's model name,
 * plus a floating name and HP bar. Blocks and colors come from the creature variant.
 */
public class EventCreatureRenderer extends EntityRenderer<EventCreatureEntity> {

    public EventCreatureRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.5F;
    }

    @Override
    public void render(EventCreatureEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        EventCreatures.Creature v = e.variant();

        ProceduralParts.Ctx c = new ProceduralParts.Ctx();
        c.pose = pose;
        c.buffer = buffer;
        c.light = light;
        c.vc = buffer.getBuffer(FamiliarRenderTypes.SOLID);
        c.time = e.tickCount + pt;
        // The squared distance is computed once and reused for both the far flag (1600) and the HP
        // bar cutoff (32 * 32 = 1024), which avoids taking a square root.
        double d2 = entityRenderDispatcher.distanceToSqr(e);
        c.far = d2 > 40.0 * 40.0; // flags creatures beyond 40 blocks
        c.main = ProceduralParts.state(v.block(), "stone");
        c.sec = ProceduralParts.state(v.block2(), "cobblestone");
        c.accent = v.color();
        // A new Ctx is built every frame, so the red tint set here applies only to frames where
        // hurtTime is still positive and never carries over.
        if (e.hurtTime > 0) { // hit flash
            c.tr = 1.0F; c.tg = 0.45F; c.tb = 0.45F;
        }

        // The speed is clamped to 1, so walk stays within [-1, 1] and limb angles never exceed
        // their per-template maximum, for example ±32 degrees for biped legs.
        float walkSpeed = Math.min(1.0F, e.walkAnimation.speed(pt));
        float walk = (float) Math.sin(e.walkAnimation.position(pt) * 0.6F) * walkSpeed;
        boolean flying = v.flying();
        // Flyers bob with amplitude 0.15 and period 2π/0.12 ≈ 52 ticks whatever their movement.
        // Walkers rise by up to 0.05 with the swing, for example walk = -0.8 gives bob 0.04.
        float bob = flying ? 0.15F * (float) Math.sin(c.time * 0.12F) : Math.abs(walk) * 0.05F;

        float scale = e.getScale();
        pose.pushPose();
        // The model is rotated, then bobbed, then scaled, so the bob offset is in unscaled blocks
        // while every template coordinate below is multiplied by the entity scale.
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        pose.translate(0, bob, 0);
        pose.scale(scale, scale, scale);

        // Any model string not listed here, including an empty one, falls through to the plain
        // biped with width 0.28, leg height 0.55 and torso height 0.75.
        switch (v.model()) {
            case "quad" -> quad(c, walk, false);
            case "hulk" -> quad(c, walk, true);
            case "knight" -> knight(c, walk);
            case "swarm" -> swarm(c);
            case "wraith" -> wraith(c);
            case "crystal" -> crystal(c);
            case "flyer" -> flyer(c);
            default -> biped(c, walk, 0.28F, 0.55F, 0.75F);
        }

        pose.popPose();
        // This is drawn after popPose, so the bar ignores yaw, bob and scale and instead
        // billboards itself toward the camera inside renderHpBar.
        if (d2 <= 32.0 * 32.0) renderHpBar(e, pose, buffer, light, scale * (float) v.scale());
    }

    // --- template renderers -----------------------------------------------------------------

    private static void biped(ProceduralParts.Ctx c, float walk, float w, float legH, float torsoY) {
        // Leg and arm angles use opposite signs of the same side factor, so each arm swings
        // against the leg on its side. At walk = 1 the left leg turns -32 degrees and the left arm
        // +38 degrees.
        int col = c.accent, dark = ProceduralParts.darker(col);
        ProceduralParts.block(c, c.main, 0, torsoY + 0.05, 0, w * 1.5F, 0.62F, w * 1.0F); // body
        ProceduralParts.block(c, c.sec, 0, torsoY + 0.66, 0, 0.44F, 0.44F, 0.44F);   // head
        for (int side = -1; side <= 1; side += 2) {
            c.pose.pushPose();
            // The pivot sits at hip height legH, and the leg box spans -legH to 0.02 below it, so
            // the foot reaches the ground at y ≈ 0.
            c.pose.translate(side * w * 0.42, legH, 0);
            c.pose.mulPose(Axis.XP.rotationDegrees(side * walk * 32.0F));
            ProceduralParts.box(c.vc, c.pose.last().pose(), -0.11F, -legH, -0.11F, 0.11F, 0.02F, 0.11F, dark);
            c.pose.popPose();
            c.pose.pushPose(); // arm
            c.pose.translate(side * w * 0.95, torsoY + 0.30, 0);
            c.pose.mulPose(Axis.XP.rotationDegrees(-side * walk * 38.0F));
            ProceduralParts.box(c.vc, c.pose.last().pose(), -0.09F, -0.50F, -0.09F, 0.09F, 0.05F, 0.09F, col);
            c.pose.popPose();
        }
        ProceduralParts.eyes(c, torsoY + 0.70F, 0.22F, 0.18F, 0.08F, col, true);
    }

    private static void knight(ProceduralParts.Ctx c, float walk) {
        // The biped has already popped all of its limb poses, so m below is the body frame and the
        // extra parts use fixed coordinates. The pauldrons at y 1.12 sit just above the arm pivot
        // at 0.80 + 0.30.
        biped(c, walk, 0.34F, 0.60F, 0.80F); // heavier build
        Matrix4f m = c.pose.last().pose();
        int plate = c.accent;
        ProceduralParts.block(c, c.sec, -0.42, 1.12, 0, 0.26F, 0.16F, 0.32F); // L pauldron
        ProceduralParts.block(c, c.sec, 0.42, 1.12, 0, 0.26F, 0.16F, 0.32F);  // R pauldron
        // tall slit helm
        ProceduralParts.box(c.vc, m, -0.03F, 1.72F, -0.20F, 0.03F, 1.98F, 0.14F, plate);
        // shield on the left side
        ProceduralParts.block(c, c.sec, -0.55, 0.75, 0.18, 0.08F, 0.50F, 0.42F);
        // sword carried on the right
        ProceduralParts.block(c, c.main, 0.55, 0.85, 0.30, 0.07F, 0.07F, 0.60F);
    }

    private static void quad(ProceduralParts.Ctx c, float walk, boolean hulking) {
        int col = c.accent, dark = ProceduralParts.darker(col);
        // Hulking variants get a 1.15 × 0.95 body instead of 0.90 × 0.70. Leg spacing, snout
        // position and eye position all scale from bw and bh, so they follow automatically.
        float bw = hulking ? 1.15F : 0.90F, bh = hulking ? 0.95F : 0.70F; // hulking: bigger body
        ProceduralParts.block(c, c.main, 0, 0.78, 0, bw, bh, bw * 1.25F);     // body
        ProceduralParts.block(c, c.sec, 0, 0.78 + bh * 0.3, bw * 0.62, 0.55F, 0.5F, 0.5F); // snout
        for (int i = 0; i < 4; i++) {                                          // legs from hip anchors
            // i % 2 picks the side (x) and i / 2 picks the end (z). The snout is at +z, so i = 0
            // is back-left and i = 3 is front-right.
            float x = (i % 2 == 0 ? -1 : 1) * bw * 0.36F, z = (i < 2 ? -1 : 1) * bw * 0.42F;
            // The sign is + when the side and end bits match. Legs 0 and 3 swing one way and legs
            // 1 and 2 the other, giving diagonal pairs in a trot gait.
            float sw = (i % 2 == (i / 2) % 2 ? 1 : -1) * walk * 26.0F;
            c.pose.pushPose();
            c.pose.translate(x, 0.45, z);
            c.pose.mulPose(Axis.XP.rotationDegrees(sw));
            ProceduralParts.box(c.vc, c.pose.last().pose(), -0.14F, -0.45F, -0.14F, 0.14F, 0.05F, 0.14F, dark);
            c.pose.popPose();
        }
        // This is taken after the leg loop has popped, so the plates, teeth and glow are placed in
        // the unrotated body frame.
        Matrix4f m = c.pose.last().pose();
        if (hulking) { // plates along the back
            // Four plates, each 0.12 long in z, start at z = -0.5 and are spaced 0.33 apart. Their
            // height grows with bh, so they ride the top of the body.
            for (int i = 0; i < 4; i++)
                ProceduralParts.box(c.vc, m, -0.09F, 0.78F + bh * 0.5F, -0.5F + i * 0.33F,
                        0.09F, 1.25F + bh * 0.5F, -0.38F + i * 0.33F, col);
            ProceduralParts.glowBox(c.vc, m, -0.20F, 0.78F + bh * 0.1F, bw * 0.63F,
                    0.20F, 0.78F + bh * 0.2F, bw * 0.64F, col); // maw glow
        }
        // Two fixed bone-colored boxes at x ±0.16 to 0.22 project forward of the snout. They are
        // drawn for both quad variants.
        ProceduralParts.box(c.vc, m, -0.22F, 0.78F + bh * 0.1F, bw * 0.8F, -0.16F, 0.78F + bh * 0.3F, bw * 0.95F, 0xEDE8D8);
        ProceduralParts.box(c.vc, m, 0.16F, 0.78F + bh * 0.1F, bw * 0.8F, 0.22F, 0.78F + bh * 0.3F, bw * 0.95F, 0xEDE8D8);
        c.pose.pushPose();
        // The eyes are moved to the snout's front face: snout center z bw*0.62 plus 0.03.
        c.pose.translate(0, 0.78 + bh * 0.3, bw * 0.62 + 0.03);
        ProceduralParts.eyes(c, 0.08F, 0.24F, 0.24F, 0.09F, col, true);
        c.pose.popPose();
    }

    private static void swarm(ProceduralParts.Ctx c) {
        int col = c.accent;
        ProceduralParts.block(c, c.main, 0, 0.32, 0, 0.42F, 0.32F, 0.55F);    // body bulk
        ProceduralParts.block(c, c.sec, 0, 0.36, 0.34, 0.26F, 0.24F, 0.22F);  // head
        Matrix4f m = c.pose.last().pose();
        // The six drones are spaced 60 degrees apart and advance 9 degrees per tick, so one orbit
        // takes 40 ticks. The factor 0.0174 approximates π/180 to turn degrees into radians, and
        // the orbit radius is 0.4.
        for (int i = 0; i < 6; i++) {                                          // orbiting drones
            float a = i * 60F + c.time * 9.0F;
            float ox = (float) Math.cos(a * 0.0174) * 0.4F, oz = (float) Math.sin(a * 0.0174) * 0.4F;
            ProceduralParts.box(c.vc, m, ox - 0.03F, 0.04F, oz - 0.03F, ox + 0.03F, 0.28F, oz + 0.03F, col);
        }
        c.pose.pushPose();
        c.pose.translate(0, 0.36, 0.45);
        ProceduralParts.eyes(c, 0.04F, 0, 0.12F, 0.06F, col, false);
        c.pose.popPose();
    }

    private static void wraith(ProceduralParts.Ctx c) {
        int col = c.accent;
        // The hover uses amplitude 0.10 and the same 0.12 rate as the flying bob in render. A
        // flying variant with this model therefore gets both offsets in phase.
        float hover = 0.10F * (float) Math.sin(c.time * 0.12F);
        ProceduralParts.block(c, c.main, 0, 1.05 + hover, 0, 0.50F, 0.75F, 0.38F); // cloak mass
        ProceduralParts.block(c, c.sec, 0, 1.60 + hover, 0, 0.40F, 0.40F, 0.40F);  // hood
        Matrix4f m = c.pose.last().pose();
        for (int i = 0; i < 4; i++) {                                           // tattered cloak strips
            // The strips sit at x = -0.21, -0.07, 0.07 and 0.21. Each later strip's bottom rises
            // by 0.08, giving ragged lengths, and sway is offset by i so the strips do not move in
            // unison.
            float x = (i - 1.5F) * 0.14F, sway = (float) Math.sin(c.time * 0.2F + i) * 0.09F;
            ProceduralParts.box(c.vc, m, x - 0.05F + sway, 0.25F + hover - i * 0.08F, -0.08F,
                    x + 0.05F + sway, 0.70F + hover, 0.08F, ProceduralParts.darker(col));
        }
        for (int side = -1; side <= 1; side += 2) {                             // clawed hands
            c.pose.pushPose();
            c.pose.translate(side * 0.34, 1.20 + hover, 0.10);
            // The hands tilt forward about -40 degrees, oscillating between -50 and -30 degrees.
            c.pose.mulPose(Axis.XP.rotationDegrees(-40.0F + 10.0F * (float) Math.sin(c.time * 0.15F)));
            ProceduralParts.box(c.vc, c.pose.last().pose(), -0.06F, -0.45F, -0.06F, 0.06F, 0.05F, 0.06F, col);
            c.pose.popPose();
        }
        c.pose.pushPose();
        c.pose.translate(0, 1.60 + hover, 0.20);
        ProceduralParts.eyes(c, 0.04F, 0, 0.18F, 0.09F, col, false);
        c.pose.popPose();
    }

    private static void crystal(ProceduralParts.Ctx c) {
        int col = c.accent;
        // The gem spins 2 degrees per tick about Y and is then tilted 45 degrees on Z and X so it
        // stands on a corner. Because of the translate, the block below is placed at the origin.
        c.pose.pushPose();                     // rotating core gem
        c.pose.translate(0, 0.95, 0);
        c.pose.mulPose(Axis.YP.rotationDegrees(c.time * 2.0F));
        c.pose.mulPose(Axis.ZP.rotationDegrees(45.0F));
        c.pose.mulPose(Axis.XP.rotationDegrees(45.0F));
        ProceduralParts.block(c, c.main, 0, 0, 0, 0.6F, 0.6F, 0.6F);
        c.pose.popPose();
        // This is taken after the gem's pose is popped, so the shards and cap do not inherit the
        // gem's spin or tilt.
        Matrix4f m = c.pose.last().pose();
        for (int i = 0; i < 4; i++) {          // orbiting shards
            // The shards orbit at 3 degrees per tick at radius 0.6. Each one bobs ±0.25 around y
            // 0.95, with its phase offset by i.
            float a = i * 90.0F + c.time * 3.0F;
            float ox = (float) Math.cos(a * 0.0174) * 0.6F, oz = (float) Math.sin(a * 0.0174) * 0.6F;
            float y = 0.95F + 0.25F * (float) Math.sin(c.time * 0.15F + i);
            ProceduralParts.glowBox(c.vc, m, ox - 0.06F, y - 0.14F, oz - 0.06F, ox + 0.06F, y + 0.14F, oz + 0.06F, col);
        }
        ProceduralParts.block(c, c.sec, 0, 0.1, 0, 0.7F, 0.2F, 0.7F); // base crystal cap
        ProceduralParts.glowBox(c.vc, m, -0.08F, 1.50F, -0.08F, 0.08F, 1.62F, 0.08F, 0xFFFFFF); // tip glow
    }

    private static void flyer(ProceduralParts.Ctx c) {
        int col = c.accent;
        ProceduralParts.block(c, c.main, 0, 1.0, 0, 0.5F, 0.4F, 0.9F);          // beetle body
        ProceduralParts.block(c, c.sec, 0, 1.1, 0.6, 0.36F, 0.36F, 0.4F);       // head
        // The flap reaches ±35 degrees at 0.5 radians per tick, so one cycle takes about 12.6
        // ticks.
        float flap = (float) Math.sin(c.time * 0.5F) * 35.0F;
        for (int side = -1; side <= 1; side += 2) {                              // wings
            c.pose.pushPose();
            c.pose.translate(side * 0.25, 1.10, 0);
            // The rotation is multiplied by side, so the two wings mirror each other about the
            // body's center plane rather than rotating the same way.
            c.pose.mulPose(Axis.ZP.rotationDegrees(side * flap));
            ProceduralParts.block(c, c.sec, side * 0.5, 0, 0, 1.0F, 0.05F, 0.5F);
            // The tip box covers the outer 0.05 of the wing: x from 0.95 to 1.0 on the right side,
            // mirrored on the left.
            ProceduralParts.box(c.vc, c.pose.last().pose(), side < 0 ? -1.0F : 0.95F, -0.02F, -0.2F,
                    side < 0 ? -0.95F : 1.0F, 0.03F, 0.2F, col); // wing tip
            c.pose.popPose();
        }
        Matrix4f m = c.pose.last().pose();
        // The tail points toward -z, behind the body, opposite the head at +0.6.
        ProceduralParts.box(c.vc, m, -0.05F, 0.95F, -0.75F, 0.05F, 1.05F, -0.45F, col); // tail
        c.pose.pushPose();
        c.pose.translate(0, 1.10, 0.80);
        ProceduralParts.eyes(c, 0.04F, 0, 0.16F, 0.08F, col, true);
        c.pose.popPose();
    }

    // --- HP bar: precomputed bar strings, cached name text ---

    private static final String[][] BARS_10 = buildBars(10);
    /**
     * Both tables are indexed [color][filled] and built once at class load, so drawing a bar only
     * looks up a ready string.
     */
    private static final String[][] BARS_20 = buildBars(20);
    /**
     * A value of -1 means the width has not been measured yet. Each width is measured once from
     * the full green bar and then reused for every fill level, so the bar's left edge stays fixed
     * as health drops.
     */
    private static float barW10 = -1, barW20 = -1;

    // color > filledCount > string, for colors red/gold/green
    private static String[][] buildBars(int n) {
        // The order matches the index chosen in barText: 0 red, 1 gold, 2 green.
        String[] col = { "\u00a7c", "\u00a76", "\u00a7a" };
        // Each row has n + 1 entries, covering every fill count from 0 to n squares.
        String[][] out = new String[3][n + 1];
        for (int c = 0; c < 3; c++) for (int f = 0; f <= n; f++) {
            StringBuilder sb = new StringBuilder(col[c]);
            for (int i = 0; i < f; i++) sb.append('\u25A0');
            // The formatting code switches the remaining hollow squares to dark gray.
            sb.append("\u00A78");
            for (int i = f; i < n; i++) sb.append('\u25A1');
            out[c][f] = sb.toString();
        }
        return out;
    }

    private static String barText(float frac, int n) {
        // Rounding can hide a small remainder. For example, frac 0.04 with n = 10 rounds to 0 and
        // is raised to 1, so a living creature always shows at least one square; only frac 0 shows
        // an empty bar.
        int filled = Math.round(frac * n);
        if (frac > 0 && filled == 0) filled = 1;
        // Exactly 0.5 counts as gold and exactly 0.25 as red, because both comparisons are strict.
        int c = frac > 0.5F ? 2 : frac > 0.25F ? 1 : 0;
        return (n == 20 ? BARS_20 : BARS_10)[c][filled];
    }

    private static float barWidth(Font font, boolean boss) {
        // The first call measures the width with the font passed in, and later calls return the
        // stored value.
        if (boss) { if (barW20 < 0) barW20 = font.width(BARS_20[2][20]); return barW20; }
        if (barW10 < 0) barW10 = font.width(BARS_10[2][10]);
        return barW10;
    }

    private static final class NameCache {
        Component source;             // the custom-name Component we converted from (null = species name)
        FormattedCharSequence text;   // converted once via getVisualOrderText() to skip per-frame lookups
        float x;                      // centered offset, from the true (possibly color-formatted) width
    }

    private static final Int2ObjectOpenHashMap<NameCache> NAMES = new Int2ObjectOpenHashMap<>();

    /**
     * Entries are keyed by entity id and reused across frames. The text and its centering offset
     * are rebuilt only when the name source changes.
     */
    private static NameCache nameOf(EventCreatureEntity e, Font font) {
        Component src = e.hasCustomName() ? e.getCustomName() : null;
        NameCache nc = NAMES.get(e.getId());
        if (nc == null) {
            // Past 512 entries the whole map is dropped. Live entities simply get a new entry the
            // next time they are drawn.
            if (NAMES.size() > 512) NAMES.clear(); // keep the cache bounded
            nc = new NameCache();
            NAMES.put(e.getId(), nc);
        }
        // The comparison is by reference, so a new Component instance with the same text still
        // triggers a rebuild. A null source equals the stored null, so the species name is built
        // only once.
        if (nc.text == null || nc.source != src) { // first use, or the custom name changed
            Component name = src != null ? src : Component.literal(e.variant().name());
            nc.source = src;
            nc.text = name.getVisualOrderText();
            // Half the formatted width, negated, centers the text on x = 0.
            nc.x = -font.width(nc.text) / 2.0F;
        }
        return nc;
    }

    private void renderHpBar(EventCreatureEntity e, PoseStack pose, MultiBufferSource buffer, int light, float scale) {
        // The fraction is clamped to [0, 1], and a non-positive max health shows a full bar. This
        // keeps the filled count within the table bounds.
        float frac = e.getMaxHealth() > 0 ? Math.max(0F, Math.min(1F, e.getHealth() / e.getMaxHealth())) : 1F;
        // Creatures with 300 or more max health get the 20-square bar instead of the 10-square
        // one.
        boolean boss = e.getMaxHealth() >= 300F;
        Font font = this.getFont();
        NameCache nc = nameOf(e, font);
        String bar = barText(frac, boss ? 20 : 10);

        pose.pushPose();
        pose.translate(0, e.getBbHeight() + 0.5, 0);
        pose.mulPose(entityRenderDispatcher.cameraOrientation());
        // Text units are shrunk to 0.025 blocks, and y is negated so font coordinates, which grow
        // downward, read upright.
        pose.scale(0.025F, -0.025F, 0.025F);
        Matrix4f m = pose.last().pose();
        // The menu opacity, 0.25 by default, is scaled to 0-255 and shifted into the alpha byte.
        // For example, 0.25 gives 63, which is 0x3F000000.
        int bg = (int) (Minecraft.getInstance().options.getBackgroundOpacity(0.25F) * 0xFF) << 24;
        float bx = -barWidth(font, boss) / 2F; // cached width, shared by both bar layers
        // pass 1: dimmed see-through backdrop; pass 2: normal-depth text on top
        font.drawInBatch(nc.text, nc.x, -21, 0x20FFFFFF, false, m, buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        // The name at y -21 sits above the bar at y -10. Each pair draws a faint see-through pass
        // with the backdrop first, then an opaque normal-depth pass.
        font.drawInBatch(nc.text, nc.x, -21, 0xFFFFFFFF, false, m, buffer, Font.DisplayMode.NORMAL, 0, light);
        font.drawInBatch(bar, bx, -10, 0x20FFFFFF, false, m, buffer, Font.DisplayMode.SEE_THROUGH, bg, light);
        font.drawInBatch(bar, bx, -10, 0xFFFFFFFF, false, m, buffer, Font.DisplayMode.NORMAL, 0, light);
        pose.popPose();
    }

    @Override
    protected boolean shouldShowName(EventCreatureEntity e) { return false; } // we draw our own bar

    @Override
    public ResourceLocation getTextureLocation(EventCreatureEntity e) {
        // A fixed vanilla stone texture is returned for every entity.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/stone.png");
    }
}
