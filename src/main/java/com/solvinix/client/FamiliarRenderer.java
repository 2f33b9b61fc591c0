/*
 * Draws a floating companion entity out of scaled and rotated vanilla block models plus
 * flat-coloured boxes written straight into a solid buffer. render fills one Ctx per frame with
 * the pose, buffers, resolved block states, tint, accent colour, animation time and a distance
 * flag. It then applies yaw, a bob and the scale, and hands control to one body builder chosen by
 * the definition id. Body builders combine the primitives block, box, glowBox, eyes, propeller and
 * wheel. Those that change the shared PoseStack push before and pop after, so each returns the
 * transform as it found it.
 */
package com.solvinix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.solvinix.data.Familiars;
import com.solvinix.entity.FamiliarEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

public class FamiliarRenderer extends EntityRenderer<FamiliarEntity> {
    /**
     * Static cache of resolved block states, keyed by the chosen id string itself, so "stone" and
     * "minecraft:stone" get separate entries. Nothing is ever removed, and a key's first result is
     * reused for every later entity.
     */
    private static final Map<String, BlockState> STATES = new HashMap<>();
    /**
     * Fixed-seed random, reseeded to 42 before every getQuads call so models with random variants
     * pick the same quads each frame and do not flicker.
     */
    private static final RandomSource RND = RandomSource.create(42L);
    /**
     * Cached once because Direction.values() allocates a new array on every call.
     */
    private static final Direction[] DIRS = Direction.values();

    public FamiliarRenderer(EntityRendererProvider.Context c) {
        super(c);
        this.shadowRadius = 0.25f;
    }

    /**
     * Uses the id unless it is null or empty, otherwise the fallback. An id without a namespace
     * gets "minecraft:" prepended, e.g. "oak_planks" becomes "minecraft:oak_planks". If that
     * fails, the fallback is looked up, always under the minecraft namespace. Stone is the last
     * resort, so this never returns air or null.
     */
    private static BlockState state(String id, String fallback) {
        String key = (id == null || id.isEmpty()) ? fallback : id;
        return STATES.computeIfAbsent(key, k -> {
            ResourceLocation rl = ResourceLocation.tryParse(k.contains(":") ? k : "minecraft:" + k);
            // The defaulted block registry answers unknown ids with air rather than null, so the
            // air check below is what catches unknown names.
            Block b = rl == null ? null : BuiltInRegistries.BLOCK.get(rl);
            if (b == null || b == Blocks.AIR) {
                ResourceLocation frl = ResourceLocation.tryParse("minecraft:" + fallback);
                b = frl == null ? Blocks.STONE : BuiltInRegistries.BLOCK.get(frl);
                if (b == null || b == Blocks.AIR) b = Blocks.STONE;
            }
            // Only the default state is cached, so block properties such as facing are never
            // applied to familiar parts.
            return b.defaultBlockState();
        });
    }

    /** Per-render shared state passed to every part helper. */
    private static final class Ctx {
        PoseStack pose;
        MultiBufferSource buffer;
        VertexConsumer vc;
        int light;
        BlockState main, sec;
        float tr, tg, tb;
        int accent;
        float time;
        boolean far;
        BlockRenderDispatcher br;
    }

    @Override
    public void render(FamiliarEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buffer, int light) {
        Familiars.Familiar def = e.definition();
        Ctx c = new Ctx();
        c.pose = pose;
        c.buffer = buffer;
        c.light = light;
        c.vc = buffer.getBuffer(FamiliarRenderTypes.SOLID);
        c.br = Minecraft.getInstance().getBlockRenderer();
        // Partial tick is added so animations interpolate smoothly between game ticks instead of
        // stepping once per tick.
        c.time = e.tickCount + pt;
        // LOD: past 40 blocks propellers and eyes are skipped.
        c.far = this.entityRenderDispatcher.distanceToSqr(e) > 1600.0;
        // Entity-supplied block ids take priority, and the definition's blocks serve as per-part
        // fallbacks.
        c.main = state(e.getBlockId(), def.block());
        c.sec = state(e.getBlock2Id(), def.block2());
        int tint = e.getTint();
        // A negative tint means untinted, giving multipliers of 1. Otherwise the RGB bytes are
        // unpacked, e.g. 0x80FF00 gives tr≈0.502, tg=1, tb=0. The multipliers apply only to
        // block-model quads; coloured boxes use accent instead.
        c.tr = tint >= 0 ? ((tint >> 16) & 0xFF) / 255f : 1f;
        c.tg = tint >= 0 ? ((tint >> 8) & 0xFF) / 255f : 1f;
        c.tb = tint >= 0 ? (tint & 0xFF) / 255f : 1f;
        // A set tint also replaces the accent colour, so arms, rings and eyes follow it.
        c.accent = tint >= 0 ? tint : def.accentColor();

        float s = def.scale() * e.getScaleMult();
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Hovers 0.35 up and bobs ±0.05 on a sine with a period of about 70 ticks (2π/0.09). The
        // entity id shifts the phase so neighbours don't bob in step. The translate comes before
        // the scale, so the bob height ignores scale.
        pose.translate(0, 0.35 + Math.sin(c.time * 0.09 + e.getId()) * 0.05, 0);
        pose.scale(s, s, s);

        // Any unrecognised id renders as a drone. "airship" and "aureus" share one builder, with
        // aureus drawn in its royal form.
        switch (def.id()) {
            case "bolt" -> bolt(c);
            case "drone" -> drone(c);
            case "cart" -> cart(c);
            case "lantern" -> lantern(c);
            case "fan" -> fan(c);
            case "wagon" -> wagon(c);
            case "prop" -> prop(c);
            case "airship" -> airship(c, false);
            case "aureus" -> airship(c, true);
            case "wing" -> wing(c);
            case "aero" -> aero(c);
            case "coupe" -> coupe(c);
            default -> drone(c);
        }
        // Popped before the base render so whatever the base renderer draws, such as a name tag,
        // is not rotated, bobbed or scaled.
        pose.popPose();
        super.render(e, yaw, pt, pose, buffer, light);
    }

    // ============ primitives ============

    private static float shade(Direction d) {
        return switch (d) {
            case UP -> 1.0f; case DOWN -> 0.5f; case NORTH, SOUTH -> 0.8f; default -> 0.6f;
        };
    }

    /** Renders a vanilla block model at a local position with scale & rotation. */
    private static void block(Ctx c, BlockState st, double x, double y, double z,
                              float sx, float sy, float sz, float rotX, float rotY, float rotZ) {
        PoseStack pose = c.pose;
        pose.pushPose();
        pose.translate(x, y, z);
        if (rotY != 0) pose.mulPose(Axis.YP.rotationDegrees(rotY));
        if (rotX != 0) pose.mulPose(Axis.XP.rotationDegrees(rotX));
        if (rotZ != 0) pose.mulPose(Axis.ZP.rotationDegrees(rotZ));
        pose.scale(sx, sy, sz);
        pose.translate(-0.5, -0.5, -0.5);
        BakedModel model = c.br.getBlockModel(st);
        VertexConsumer bvc = c.buffer.getBuffer(ItemBlockRenderTypes.getRenderType(st, false));
        PoseStack.Pose last = pose.last();
        // Quads culled to a direction are darkened by that face's shade. Unculled quads, fetched
        // with a null side below, get only the tint.
        for (Direction d : DIRS) {
            float sh = shade(d);
            RND.setSeed(42L);
            List<BakedQuad> quads = model.getQuads(st, d, RND);
            for (BakedQuad q : quads) {
                bvc.putBulkData(last, q, c.tr * sh, c.tg * sh, c.tb * sh, 1f, c.light, OverlayTexture.NO_OVERLAY);
            }
        }
        RND.setSeed(42L);
        for (BakedQuad q : model.getQuads(st, null, RND)) {
            bvc.putBulkData(last, q, c.tr, c.tg, c.tb, 1f, c.light, OverlayTexture.NO_OVERLAY);
        }
        pose.popPose();
    }

    /**
     * Unrotated convenience form of block().
     */
    private static void block(Ctx c, BlockState st, double x, double y, double z, float sx, float sy, float sz) {
        block(c, st, x, y, z, sx, sy, sz, 0, 0, 0);
    }

    /** Axis-aligned colored box with per-face shading. */
    private static void box(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                            float x2, float y2, float z2, int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        face(vc, m, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, 0.5f); // bottom
        face(vc, m, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, r, g, b, 1.0f); // top
        face(vc, m, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, 0.6f); // -x
        face(vc, m, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, 0.6f); // +x
        face(vc, m, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, 0.8f); // -z
        face(vc, m, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, 0.8f); // +z
    }

    private static void face(VertexConsumer vc, Matrix4f m,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             int r, int g, int b, float sh) {
        // Channels are scaled and truncated, e.g. 200 at 0.6 gives 120. With sh at most 1, values
        // stay within 0–255.
        int rr = (int) (r * sh), gg = (int) (g * sh), bb = (int) (b * sh);
        vc.addVertex(m, ax, ay, az).setColor(rr, gg, bb, 255);
        vc.addVertex(m, bx, by, bz).setColor(rr, gg, bb, 255);
        vc.addVertex(m, cx, cy, cz).setColor(rr, gg, bb, 255);
        vc.addVertex(m, dx, dy, dz).setColor(rr, gg, bb, 255);
    }

    /** Unshaded box (eyes, lights) — every face keeps the full color. */
    private static void glowBox(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                                float x2, float y2, float z2, int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        face(vc, m, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, 1f);
        face(vc, m, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, r, g, b, 1f);
        face(vc, m, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, 1f);
        face(vc, m, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, 1f);
        face(vc, m, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, 1f);
        face(vc, m, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, 1f);
    }

    /** Two blinking inset eyes on the +Z face of the part at the given height. */
    private static void eyes(Ctx c, float y, float z, float gap, float size, boolean openCircles) {
        if (c.far) return; // LOD: skip eyes at distance
        Matrix4f m = c.pose.last().pose();
        // The +7 shifts the blink phase. For 3 ticks out of every 90 the eye height drops to 15%
        // of size, which reads as a blink.
        float cycle = (c.time + 7) % 90f;
        float h = cycle < 3f ? size * 0.15f : size;
        for (int side = -1; side <= 1; side += 2) {
            // Eyes sit symmetric about x=0, e.g. gap 0.16 puts them at ±0.08.
            float x = side * gap * 0.5f;
            if (openCircles) {
                // Each layer starts 0.02 to 0.045 further out along +Z so stacked layers don't
                // z-fight. Open eyes are an accent ring with a white core.
                glowBox(c.vc, m, x - size * 0.5f, y - h * 0.5f, z, x + size * 0.5f, y + h * 0.5f, z + 0.02f, c.accent);
                glowBox(c.vc, m, x - size * 0.22f, y - h * 0.22f, z + 0.02f, x + size * 0.22f, y + h * 0.22f, z + 0.035f, 0xFFFFFF);
            } else {
                glowBox(c.vc, m, x - size * 0.5f, y - h * 0.5f, z, x + size * 0.5f, y + h * 0.5f, z + 0.02f, 0xF4F4F4);
                // The dark pupil shifts outward by 8% of size on each side, and a white highlight
                // sits in its upper part.
                glowBox(c.vc, m, x - size * 0.22f + side * size * 0.08f, y - h * 0.30f, z + 0.02f,
                        x + size * 0.22f + side * size * 0.08f, y + h * 0.30f, z + 0.035f, 0x202428);
                glowBox(c.vc, m, x - size * 0.12f + side * size * 0.08f, y + h * 0.05f, z + 0.035f,
                        x - size * 0.02f + side * size * 0.08f, y + h * 0.22f, z + 0.045f, 0xFFFFFF);
            }
        }
    }

    /** Spinning blades as thin boxes about the given axis at (x,y,z). */
    private static void propeller(Ctx c, double x, double y, double z, float radius, int blades,
                                  Axis axis, float spinDeg, int rgb) {
        // Translates to the hub and applies the spin once. Each blade then gets an extra rotation
        // of i·360/blades, e.g. 0°, 120° and 240° for three. With zero blades the loop never runs,
        // so no division happens.
        PoseStack pose = c.pose;
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(axis.rotationDegrees(spinDeg));
        Matrix4f m = pose.last().pose();
        for (int i = 0; i < blades; i++) {
            pose.pushPose();
            pose.mulPose(axis.rotationDegrees(i * 360f / blades));
            Matrix4f mm = pose.last().pose();
            // blade runs along local Y for axis ZP, along local Z otherwise
            if (axis == Axis.ZP) box(c.vc, mm, -0.03f, 0, -0.012f, 0.03f, radius, 0.012f, rgb);
            else if (axis == Axis.YP) box(c.vc, mm, -0.03f, -0.012f, 0, 0.03f, 0.012f, radius, rgb);
            else box(c.vc, mm, -0.012f, -0.03f, 0, 0.012f, 0.03f, radius, rgb);
            pose.popPose();
        }
        // m was captured before the per-blade pushes, so the hub cube turns with the spin but not
        // with any blade offset.
        box(c.vc, m, -0.05f, -0.05f, -0.05f, 0.05f, 0.05f, 0.05f, 0x303030);
        pose.popPose();
    }

    /** A wheel: block rolling about X + a hub bar. */
    private static void wheel(Ctx c, double x, double y, double z, float size, float rollDeg) {
        // The wheel block uses the secondary state and rolls about X by rollDeg.
        block(c, c.sec, x, y, z, size, size, size, rollDeg, 0, 0);
        PoseStack pose = c.pose;
        pose.pushPose();
        pose.translate(x, y, z);
        pose.mulPose(Axis.XP.rotationDegrees(rollDeg));
        Matrix4f m = pose.last().pose();
        float hw = size * 0.55f;
        // hub bar along the axle (local X)
        box(c.vc, m, x < 0 ? -hw - 0.02f : hw, -0.03f, -0.03f, x < 0 ? -hw : hw + 0.02f, 0.03f, 0.03f, 0x303030);
        pose.popPose();
    }

    /**
     * Scales each channel to 3/5 with integer division and drops any bits above 24. For example,
     * 0xFF8040 becomes 0x994C26.
     */
    private static int darker(int rgb) {
        return ((((rgb >> 16) & 0xFF) * 3 / 5) << 16) | ((((rgb >> 8) & 0xFF) * 3 / 5) << 8) | ((rgb & 0xFF) * 3 / 5);
    }

    // ============ familiar bodies ============

    /** BOLT: twin offset rotating blocks + center bolt + cap + eyes. */
    private static void bolt(Ctx c) {
        // Turns 1.2° per tick. Two identical slabs 45° apart give an eight-pointed outline.
        float spin = c.time * 1.2f;
        block(c, c.main, 0, 0, 0, 0.52f, 0.30f, 0.52f, 0, spin, 0);
        block(c, c.main, 0, 0, 0, 0.52f, 0.30f, 0.52f, 0, spin + 45f, 0);
        block(c, c.sec, 0, 0.05, 0, 0.18f, 0.72f, 0.18f, 0, spin, 0);
        block(c, c.sec, 0, 0.44, 0, 0.30f, 0.12f, 0.30f, 0, spin + 22f, 0);
        c.pose.pushPose();
        c.pose.mulPose(Axis.YP.rotationDegrees(spin));
        // Eyes share the slab spin. z=0.26 is exactly the slab's half depth (0.52/2), so they sit
        // on its front face.
        eyes(c, 0.02f, 0.26f, 0.16f, 0.08f, false);
        c.pose.popPose();
    }

    /** DRONE: stacked slabs + four spinning rotor booms + status light. */
    private static void drone(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.50f, 0.24f, 0.50f);
        block(c, c.sec, 0, 0.14, 0, 0.30f, 0.10f, 0.30f);
        Matrix4f m = c.pose.last().pose();
        int arm = darker(c.accent);
        for (int i = 0; i < 4; i++) {
            // The index picks the corner: i=0 is (-,-), 1 is (+,-), 2 is (-,+) and 3 is (+,+),
            // each 0.42 out on both axes.
            float ax = (i % 2 == 0 ? -1 : 1) * 0.42f, az = (i < 2 ? -1 : 1) * 0.42f;
            // A short radial arm along X whose Z band is 15% of the corner offset, e.g. -0.063 to
            // 0 for az=-0.42. The next box runs along Z at x=ax.
            box(c.vc, m, Math.min(0, ax), -0.02f, Math.min(0, az) * 0.15f, Math.max(0, ax), 0.02f, Math.max(0, az) * 0.15f, arm);
            box(c.vc, m, ax - 0.02f, -0.02f, Math.min(0, az), ax + 0.02f, 0.02f, Math.max(0, az), arm);
            block(c, c.sec, ax, 0.05, az, 0.12f, 0.12f, 0.12f);
            // Even and odd rotors spin opposite ways at 31° per tick.
            if (!c.far) propeller(c, ax, 0.13, az, 0.22f, 2, Axis.YP, c.time * (i % 2 == 0 ? 31f : -31f), c.accent);
        }
        eyes(c, 0.04f, 0.25f, 0.18f, 0.09f, false);
        // Status light blinks with a 20-tick period, bright red for the first 10 ticks and dark
        // red for the rest.
        glowBox(c.vc, m, -0.03f, -0.14f, -0.03f, 0.03f, -0.12f, 0.03f, (c.time % 20) < 10 ? 0xFF3030 : 0x401010);
    }

    /** CART: boxy body + roof + rolling wheels + stem lamp. */
    private static void cart(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.66f, 0.42f, 0.86f);      // body
        block(c, c.sec, 0, 0.24, 0, 0.70f, 0.08f, 0.90f);    // roof rim
        block(c, c.main, 0, 0.30, 0, 0.60f, 0.08f, 0.80f);   // roof
        // Wheels roll 9° per tick. This is not tied to actual movement speed.
        float spin = c.time * 9f;
        for (int i = 0; i < 4; i++) {
            wheel(c, i % 2 == 0 ? -0.40 : 0.40, -0.22, i < 2 ? -0.30 : 0.30, 0.22f, spin);
        }
        Matrix4f m = c.pose.last().pose();
        box(c.vc, m, -0.02f, 0.34f, 0.30f, 0.02f, 0.50f, 0.34f, 0x303030); // stem
        // Varies between 0.7 and 1.0, so the lamp's height flickers between 0.084 and 0.12.
        float flick = 0.85f + 0.15f * (float) Math.sin(c.time * 0.7);
        glowBox(c.vc, m, -0.06f, 0.50f, 0.26f, 0.06f, 0.50f + 0.12f * flick, 0.38f, 0xFFD060); // flickering lamp
        eyes(c, 0.06f, 0.43f, 0.20f, 0.10f, false);
    }

    /** LANTERN: floating lantern — pillar block + cage bars + flame. */
    private static void lantern(Ctx c) {
        block(c, c.sec, 0, 0, 0, 0.30f, 0.40f, 0.30f);       // lantern trunk
        block(c, c.main, 0, 0.26, 0, 0.44f, 0.08f, 0.44f);   // cap
        block(c, c.main, 0, -0.26, 0, 0.44f, 0.08f, 0.44f);  // base
        Matrix4f m = c.pose.last().pose();
        int frame = darker(c.accent);                        // cage bars
        for (int i = 0; i < 4; i++) {
            // Four corner bars at ±0.20 frame the trunk, using the same corner indexing as the
            // drone arms.
            float x = (i % 2 == 0 ? -1 : 1) * 0.20f, z = (i < 2 ? -1 : 1) * 0.20f;
            box(c.vc, m, x - 0.025f, -0.24f, z - 0.025f, x + 0.025f, 0.24f, z + 0.025f, frame);
        }
        block(c, c.main, 0, 0.36, -0.1, 0.12f, 0.16f, 0.12f); // hanging collar
        box(c.vc, m, -0.02f, 0.30f, 0, 0.02f, 0.44f, 0.02f, frame);
        // Two sines of different speed make an irregular flicker between about 0.55 and 1.05, so
        // the flame height ranges from roughly 0.11 to 0.21.
        float flick = 0.8f + 0.2f * (float) Math.sin(c.time * 0.9) + 0.05f * (float) Math.sin(c.time * 2.3);
        glowBox(c.vc, m, -0.06f, -0.14f, -0.06f, 0.06f, -0.14f + 0.20f * flick, 0.06f, 0xFFE9A0); // flame
        eyes(c, 0.04f, 0.15f, 0.14f, 0.08f, true);
    }

    /** FAN: hub + ring + handle + spinning blades. */
    private static void fan(Ctx c) {
        block(c, c.main, 0, 0, -0.05, 0.28f, 0.28f, 0.16f);  // hub
        Matrix4f m = c.pose.last().pose();
        int ring = darker(c.accent);
        // The ring approximates a circle of radius 0.5 with the padded bounding box of each chord.
        // Sixteen segments cover 22.5° each, and the boxes overlap where chords run diagonal.
        int segs = c.far ? 8 : 16;
        for (int i = 0; i < segs; i++) {
            double a0 = Math.PI * 2 * i / segs, a1 = Math.PI * 2 * (i + 1) / segs;
            float x0 = (float) Math.cos(a0) * 0.5f, y0 = (float) Math.sin(a0) * 0.5f;
            float x1 = (float) Math.cos(a1) * 0.5f, y1 = (float) Math.sin(a1) * 0.5f;
            box(c.vc, m, Math.min(x0, x1) - 0.02f, Math.min(y0, y1) - 0.02f, 0.02f,
                    Math.max(x0, x1) + 0.02f, Math.max(y0, y1) + 0.02f, 0.06f, ring);
        }
        block(c, c.sec, 0, -0.5, -0.05, 0.30f, 0.08f, 0.30f); // handle cap
        box(c.vc, m, -0.03f, -0.5f, -0.08f, 0.03f, -0.14f, -0.02f, ring);
        // Blades turn about Z because the fan faces +Z, spinning 24° per tick.
        if (!c.far) propeller(c, 0, 0, 0.05, 0.44f, 4, Axis.ZP, c.time * 24f, c.accent);
        eyes(c, 0.03f, 0.04f, 0.12f, 0.07f, false);
    }

    /** WAGON: chassis + bed + rolling wheels + under-rails. */
    private static void wagon(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.72f, 0.36f, 0.92f);      // chassis
        block(c, c.sec, 0, 0.14, 0, 0.56f, 0.16f, 0.76f);    // bed
        block(c, c.sec, 0.12, 0.24, -0.15, 0.20f, 0.12f, 0.20f); // carried block
        float spin = c.time * 10f;
        for (int i = 0; i < 4; i++) {
            wheel(c, i % 2 == 0 ? -0.42 : 0.42, -0.20, i < 2 ? -0.32 : 0.32, 0.20f, spin);
        }
        Matrix4f m = c.pose.last().pose();
        int rail = darker(c.accent);
        box(c.vc, m, -0.30f, -0.34f, -0.55f, -0.26f, -0.30f, 0.55f, rail); // rails
        box(c.vc, m, 0.26f, -0.34f, -0.55f, 0.30f, -0.30f, 0.55f, rail);
        // Five rungs, at z = -0.44, -0.22, 0, 0.22 and 0.44.
        for (int i = -2; i <= 2; i++) { // rungs
            box(c.vc, m, -0.34f, -0.36f, i * 0.22f - 0.03f, 0.34f, -0.33f, i * 0.22f + 0.03f, 0x5A4630);
        }
        eyes(c, 0.05f, 0.46f, 0.22f, 0.11f, true);
    }

    /** PROP: fuselage + wings + tail + spinning nose prop. */
    private static void prop(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.34f, 0.30f, 0.86f);      // fuselage
        block(c, c.sec, 0, 0.02, 0.50, 0.26f, 0.24f, 0.20f); // prop hub collar (front)
        block(c, c.sec, 0, 0.00, 0.05, 1.30f, 0.06f, 0.34f); // short wings
        block(c, c.sec, 0, 0.18, -0.40, 0.06f, 0.30f, 0.24f); // tail fin
        block(c, c.sec, 0, 0.04, -0.40, 0.50f, 0.05f, 0.18f); // elevator
        Matrix4f m = c.pose.last().pose();
        for (int side = -1; side <= 1; side += 2) { // wingtip nav lights
            // Left wingtip red and right green, following navigation-light convention.
            glowBox(c.vc, m, side * 0.62f - 0.03f, 0.03f, 0.10f, side * 0.62f + 0.03f, 0.06f, 0.16f,
                    side < 0 ? 0xFF3030 : 0x30FF30);
        }
        if (!c.far) propeller(c, 0, 0.02, 0.62, 0.32f, 2, Axis.ZP, c.time * 40f, c.accent);
        eyes(c, 0.08f, 0.43f, 0.14f, 0.08f, false);
    }

    /** AIRSHIP (plain / royal): envelope + rigging ropes + gondola + tail fin. */
    private static void airship(Ctx c, boolean royal) {
        // The royal form scales most dimensions by 15% and adds bands and a pulsing spire.
        float k = royal ? 1.15f : 1.0f;
        block(c, c.main, 0, 0.10, 0f, 0.55f * k, 0.50f * k, 1.15f * k);              // envelope
        block(c, c.main, 0, 0.10, 0.45 * k, 0.40f * k, 0.36f * k, 0.30f * k);        // nose cap
        block(c, c.main, 0, 0.10, -0.50 * k, 0.40f * k, 0.36f * k, 0.30f * k);       // tail cap
        block(c, c.sec, 0, -0.30 * k, 0.05, 0.30f * k, 0.18f * k, 0.50f * k);        // gondola
        Matrix4f m = c.pose.last().pose();
        int rope = royal ? 0xFFD24A : 0x5A4630;
        for (int i = -1; i <= 1; i += 2) { // rigging ropes
            box(c.vc, m, -0.10f * k, -0.22f * k, i * 0.18f * k - 0.01f, -0.08f * k, -0.14f * k, i * 0.18f * k + 0.01f, rope);
            box(c.vc, m, 0.08f * k, -0.22f * k, i * 0.18f * k - 0.01f, 0.10f * k, -0.14f * k, i * 0.18f * k + 0.01f, rope);
        }
        box(c.vc, m, -0.02f, 0.20f * k, -0.70f * k, 0.02f, 0.45f * k, -0.50f * k, c.accent); // tail mast
        box(c.vc, m, -0.25f * k, 0.08f * k, -0.70f * k, 0.25f * k, 0.12f * k, -0.50f * k, c.accent); // fin bar
        if (royal) {
            // Five gold bands 0.22·k apart along the envelope's length.
            for (int i = -2; i <= 2; i++) { // bands around the envelope
                box(c.vc, m, -0.29f * k, -0.02f * k, i * 0.22f * k - 0.015f, 0.29f * k, 0.22f * k, i * 0.22f * k + 0.015f, 0xFFE9A0);
            }
            float p = 0.7f + 0.3f * (float) Math.sin(c.time * 0.2);
            glowBox(c.vc, m, -0.05f, 0.36f * k, -0.05f, 0.05f, 0.36f * k + 0.10f * p, 0.05f, 0xFFF4C0); // spire
        }
        // The gondola propeller spins backwards at 30° per tick.
        if (!c.far) propeller(c, 0, -0.30 * k, -0.33 * k, 0.16f * k, 3, Axis.ZP, -c.time * 30f, c.accent);
        float flick = 0.85f + 0.15f * (float) Math.sin(c.time * 0.6);
        glowBox(c.vc, m, -0.06f * k, -0.24f * k, 0.28f * k, 0.06f * k, -0.24f * k + 0.08f * flick, 0.32f * k, 0xFFD060); // portholes
        eyes(c, 0.12f * k, 0.60f * k, 0.16f * k, 0.09f * k, false);
    }

    /** WING: body + head + flapping wings with feather strips. */
    private static void wing(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.36f, 0.32f, 0.60f);      // fuselage
        block(c, c.sec, 0, 0.10, 0.36, 0.26f, 0.24f, 0.22f); // head cowl
        Matrix4f m = c.pose.last().pose();
        box(c.vc, m, -0.03f, 0.06f, 0.47f, 0.03f, 0.12f, 0.60f, 0xFFB020); // forward beak
        box(c.vc, m, -0.14f, -0.02f, -0.50f, 0.14f, 0.02f, -0.30f, darker(c.accent)); // tail
        // Swings ±28° with a period of about 18 ticks (2π/0.35). Multiplying by side mirrors the
        // swing, so both wings rise and fall together.
        float flap = (float) Math.sin(c.time * 0.35) * 28f; // wing flap
        for (int side = -1; side <= 1; side += 2) {
            c.pose.pushPose();
            // Moves to the shoulder, rotates, and then moves out by half the panel width (0.68/2 =
            // 0.34), so the panel hinges at its inner edge.
            c.pose.translate(side * 0.18, 0.08, 0);
            c.pose.mulPose(Axis.ZP.rotationDegrees(side * flap));
            c.pose.translate(side * 0.34, 0, 0);
            block(c, c.sec, 0, 0, 0, 0.68f, 0.05f, 0.36f);   // wing panel
            Matrix4f wm = c.pose.last().pose();
            for (int f = 0; f < 3; f++) {                    // feather strips
                float x = side * (0.12f + f * 0.10f);
                // Strips are drawn with the wing's own matrix, so they flap with the panel. Each
                // strip starts 0.05 further back than the one before.
                box(c.vc, wm, x - 0.03f, -0.03f, -0.28f - f * 0.05f, x + 0.03f, 0.0f, -0.16f, c.accent);
            }
            c.pose.popPose();
        }
        eyes(c, 0.13f, 0.47f, 0.14f, 0.07f, false);
    }

    /** AERO: long fuselage + wings + tailplanes + twin nacelle props + nose prop. */
    private static void aero(Ctx c) {
        block(c, c.main, 0, 0, 0, 0.44f, 0.38f, 1.20f);       // fuselage
        block(c, c.sec, 0, 0.02, 0.70, 0.30f, 0.28f, 0.24f);  // canopy/cowl
        block(c, c.sec, 0, -0.02, 0.10, 1.70f, 0.07f, 0.44f); // wings
        block(c, c.sec, 0, 0.26, -0.55, 0.07f, 0.36f, 0.30f); // tail fin
        block(c, c.sec, 0, 0.06, -0.55, 0.70f, 0.06f, 0.22f); // tailplanes
        block(c, c.main, 0, 0.24, 0.15, 0.22f, 0.12f, 0.36f); // dorsal spine
        Matrix4f m = c.pose.last().pose();
        float glow = 0.6f + 0.4f * (float) Math.sin(c.time * 0.15);
        int stripe = c.accent;
        for (int side = -1; side <= 1; side += 2) { // glowing wing stripes
            // Accent stripe from 0.40 to 0.85 on each wing, drawn unshaded.
            glowBox(c.vc, m, side < 0 ? -0.85f : 0.40f, 0.02f, 0.04f, side < 0 ? -0.40f : 0.85f, 0.045f, 0.09f, stripe);
            glowBox(c.vc, m, side * 0.86f - 0.03f, 0.0f, 0.05f, side * 0.86f + 0.03f, 0.06f, 0.14f,
                    side < 0 ? 0xFF3030 : 0x30FF30); // nav lights
        }
        glowBox(c.vc, m, -0.08f, 0.31f, 0.20f, 0.08f, 0.33f, 0.32f, 0xA0E0FF); // cockpit glow
        for (int i = 0; i < 2; i++) { // twin nacelles + props
            double x = i == 0 ? -0.5 : 0.5;
            block(c, c.main, x, -0.08, 0.15, 0.16f, 0.16f, 0.40f);
            // The two nacelle props spin opposite ways at 36° per tick.
            if (!c.far) propeller(c, x, -0.08, 0.38, 0.20f, 3, Axis.ZP, c.time * (i == 0 ? 36f : -36f), stripe);
        }
        if (!c.far) propeller(c, 0, 0.02, 0.84, 0.36f, 3, Axis.ZP, c.time * 45f, stripe); // nose prop
        // Tail strobe, white for 15 ticks of every 30 and dark grey for the rest.
        glowBox(c.vc, m, -0.03f, 0.44f, -0.62f, 0.03f, 0.47f, -0.56f, c.time % 30f < 15f ? 0xFFFFFF : 0x404040); // strobe
        eyes(c, 0.10f, 0.61f, 0.16f, 0.09f, false);
    }

    /** COUPE: spinning disc + rim + side legs + pulsing crest. */
    private static void coupe(Ctx c) {
        // Blocks pass the spin as their own rotation. The boxes below get it from the pushed pose
        // instead.
        float spin = c.time * 0.8f; // slow spin
        block(c, c.sec, 0, -0.32, 0, 0.36f, 0.06f, 0.36f, 0, spin, 0);   // belly ring
        block(c, c.sec, 0, -0.18, 0, 0.12f, 0.24f, 0.12f, 0, spin, 0);   // emitter stem
        block(c, c.main, 0, 0.10, 0, 0.42f, 0.34f, 0.42f, 0, spin, 0);   // disc lower
        // Same disc turned 45° to give an eight-sided outline, and the rim is offset by 22° more.
        block(c, c.main, 0, 0.10, 0, 0.42f, 0.34f, 0.42f, 0, spin + 45f, 0); // disc rotated (octagon silhouette)
        block(c, c.sec, 0, 0.29, 0, 0.50f, 0.05f, 0.50f, 0, spin + 22f, 0);  // rim
        c.pose.pushPose();
        // Legs and eyes are drawn inside this push so they turn with the disc.
        c.pose.mulPose(Axis.YP.rotationDegrees(spin)); // legs + details ride the spin
        Matrix4f m = c.pose.last().pose();
        int gold = c.accent;
        for (int side = -1; side <= 1; side += 2) { // one leg on each side
            float x = side * 0.30f;
            box(c.vc, m, x - 0.03f, 0.0f, -0.03f, x + 0.03f, 0.26f, 0.03f, gold);          // strut
            box(c.vc, m, side < 0 ? x - 0.03f : 0.18f, 0.24f, -0.03f, side < 0 ? -0.18f : x + 0.03f, 0.29f, 0.03f, gold); // top brace
            box(c.vc, m, side < 0 ? x - 0.03f : 0.18f, -0.02f, -0.03f, side < 0 ? -0.18f : x + 0.03f, 0.03f, 0.03f, gold); // foot
        }
        eyes(c, 0.12f, 0.22f, 0.14f, 0.07f, false);
        c.pose.popPose();
        // Captured after the pop, so the crest stays unrotated above the spinning disc.
        Matrix4f mm = c.pose.last().pose();
        // Pulses between 0 and 1, so the crest height varies between 0 and 0.06.
        float glint = 0.5f + 0.5f * (float) Math.sin(c.time * 0.2); // slow pulse
        glowBox(c.vc, mm, -0.04f, 0.33f, -0.04f, 0.04f, 0.33f + 0.06f * glint, 0.04f, 0xFFF4C0); // crest
    }

    @Override
    public ResourceLocation getTextureLocation(FamiliarEntity e) {
        // Always returns the stone block texture, whatever the entity.
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/block/stone.png");
    }
}
