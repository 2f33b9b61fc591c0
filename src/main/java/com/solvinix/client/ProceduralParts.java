/*
 * Draws model parts for client-side rendering out of vanilla block models and flat-coloured boxes.
 * `state` resolves id strings to default block states and caches them in a static map. `block`
 * places one block model under a temporary pose transform and writes its quads into the buffer for
 * that block's own render type. `box` and `glowBox` emit untextured coloured quads through `face`,
 * and `eyes` builds blinking eyes from `glowBox`. Callers fill a `Ctx` with pose, buffers, light,
 * tint and time before calling the drawers.
 */
package com.solvinix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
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

/**
 * Blok-tabanlı prosedürel yardımcılar: parçaları vanilya bloklarıyla çizer.
 * {@link #state} string id üzerinden blok durumuna çözer; modeller
 * {@link BlockRenderDispatcher}'dan alınır ve yön yüzlerine sabit gölge uygulanır.
 */
public final class ProceduralParts {
    private ProceduralParts() {}

    /** Çizim bağlamı — parça çizicilere geçirilir. */
    public static final class Ctx {
        public PoseStack pose;
        public MultiBufferSource buffer;
        /** Glow kutuları (gözler) için buffer. */
        public VertexConsumer vc;
        public int light;
        public BlockState main; // palet taban bloğu
        public BlockState sec;  // palet ikincil bloğu
        /**
         * Tint multipliers for `block`, multiplied by the per-face shade; the default of 1 keeps
         * the model's own colours.
         */
        public float tr = 1, tg = 1, tb = 1;
        public int accent;
        public float time;
        /**
         * When true, `eyes` returns without drawing anything.
         */
        public boolean far;
        /**
         * `block` reads each block's baked model from this renderer.
         */
        public BlockRenderDispatcher br = Minecraft.getInstance().getBlockRenderer();
    }

    /**
     * Cache keyed by the requested id, or by the fallback when the id is empty, and never cleared.
     * A failed lookup stores the fallback's state under the requested id, so a later call with the
     * same id gets that state whatever fallback it passes.
     */
    private static final Map<String, BlockState> STATES = new HashMap<>();
    /**
     * Reseeded to 42 before every `getQuads` call, so models with random variants pick the same
     * variant each frame.
     */
    private static final RandomSource RND = RandomSource.create(42);
    private static final Direction[] DIRS = Direction.values();

    /** String id (örn "minecraft:stone") → blok durumu; boşsa fallback. */
    public static BlockState state(String id, String fallback) {
        String key = (id == null || id.isEmpty()) ? fallback : id;
        return STATES.computeIfAbsent(key, k -> {
            // A bare path gets the "minecraft:" namespace, so "oak_planks" becomes
            // "minecraft:oak_planks". `tryParse` yields null for ids with invalid characters.
            ResourceLocation rl = ResourceLocation.tryParse(k.contains(":") ? k : "minecraft:" + k);
            Block b = rl == null ? null : BuiltInRegistries.BLOCK.get(rl);
            // The block registry answers unknown ids with air, which is why air counts as not
            // found.
            if (b == null || b == Blocks.AIR) {
                // The fallback is always prefixed with "minecraft:", so it is expected without a
                // namespace. If it cannot be parsed or resolved, stone is used.
                ResourceLocation frl = ResourceLocation.tryParse("minecraft:" + fallback);
                b = frl == null ? Blocks.STONE : BuiltInRegistries.BLOCK.get(frl);
                if (b == null || b == Blocks.AIR) b = Blocks.STONE;
            }
            return b.defaultBlockState();
        });
    }

    /**
     * Fixed brightness per face: top 1.0, bottom 0.5, north/south 0.8, east/west 0.6. These are
     * the same factors `box` uses.
     */
    private static float shade(Direction d) {
        return switch (d) {
            case UP -> 1.0f;
            case DOWN -> 0.5f;
            case NORTH, SOUTH -> 0.8f;
            default -> 0.6f;
        };
    }

    /**
     * Bloğu (x, y, z) merkezli, sırasıyla rotY/rotX/rotZ derece döndürülmüş ve
     * (sx, sy, sz) ölçeklenmiş olarak çiz.
     */
    public static void block(Ctx c, BlockState st, double x, double y, double z,
                             float sx, float sy, float sz, float rotX, float rotY, float rotZ) {
        PoseStack pose = c.pose;
        pose.pushPose();
        pose.translate(x, y, z);
        // The rotations are multiplied onto the pose in Y, X, Z order, so vertices are rotated
        // about Z first, then X, then Y.
        if (rotY != 0f) pose.mulPose(Axis.YP.rotationDegrees(rotY));
        if (rotX != 0f) pose.mulPose(Axis.XP.rotationDegrees(rotX));
        if (rotZ != 0f) pose.mulPose(Axis.ZP.rotationDegrees(rotZ));
        pose.scale(sx, sy, sz);
        // The scale is applied before the -0.5 shift, so the unit block model is centred on (x, y,
        // z). For example, sx = 0.5 spans x - 0.25 to x + 0.25.
        pose.translate(-0.5, -0.5, -0.5);
        BakedModel model = c.br.getBlockModel(st);
        // Blok kendi render tipiyle çizilir; yön yüzlerine sabit gölge uygulanır.
        VertexConsumer bvc = c.buffer.getBuffer(ItemBlockRenderTypes.getRenderType(st, false));
        // Captured once after all the transforms; every quad below is placed with this same
        // matrix.
        PoseStack.Pose last = pose.last();
        for (Direction d : DIRS) {
            float sh = shade(d);
            RND.setSeed(42L);
            for (BakedQuad q : model.getQuads(st, d, RND)) {
                // The tint is multiplied by the face shade. With tr = 1, a DOWN quad gets red 0.5.
                bvc.putBulkData(last, q, c.tr * sh, c.tg * sh, c.tb * sh, 1.0f, c.light, OverlayTexture.NO_OVERLAY);
            }
        }
        // Yönsüz quad'lar — gölge yok.
        RND.setSeed(42L);
        for (BakedQuad q : model.getQuads(st, null, RND)) {
            bvc.putBulkData(last, q, c.tr, c.tg, c.tb, 1.0f, c.light, OverlayTexture.NO_OVERLAY);
        }
        // Restores the caller's pose, so the transforms above never leak into later parts.
        pose.popPose();
    }

    /** Döndürmesiz çizim kısayolu. */
    public static void block(Ctx c, BlockState st, double x, double y, double z,
                             float sx, float sy, float sz) {
        block(c, st, x, y, z, sx, sy, sz, 0, 0, 0);
    }

    // -------------------------------------------------------------------------
    // Renkli kutu şekilleri
    // -------------------------------------------------------------------------

    public static void box(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                           float x2, float y2, float z2, int rgb) {
        // Unpacks 0xRRGGBB; any bits above 24 are ignored.
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        face(vc, m, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, 0.5f); // bottom
        face(vc, m, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, r, g, b, 1.0f); // top
        face(vc, m, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, 0.6f); // west
        face(vc, m, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, 0.6f); // east
        face(vc, m, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, 0.8f); // north
        face(vc, m, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, 0.8f); // south
    }

    /**
     * The same six faces as `box`, but every face is at full brightness, so the colour stays
     * uniform from all sides.
     */
    public static void glowBox(VertexConsumer vc, Matrix4f m, float x1, float y1, float z1,
                               float x2, float y2, float z2, int rgb) {
        int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
        face(vc, m, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, 1.0f);
        face(vc, m, x1, y2, z2, x2, y2, z2, x2, y2, z1, x1, y2, z1, r, g, b, 1.0f);
        face(vc, m, x1, y1, z2, x1, y2, z2, x1, y2, z1, x1, y1, z1, r, g, b, 1.0f);
        face(vc, m, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, 1.0f);
        face(vc, m, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, 1.0f);
        face(vc, m, x2, y1, z2, x2, y2, z2, x1, y2, z2, x1, y1, z2, r, g, b, 1.0f);
    }

    private static void face(VertexConsumer vc, Matrix4f m, float ax, float ay, float az,
                             float bx, float by, float bz, float cx, float cy, float cz,
                             float dx, float dy, float dz, int r, int g, int b, float sh) {
        // The shaded colour is truncated to an int. For example, r = 200 with shade 0.6 gives 120.
        // Alpha is always opaque.
        int rr = (int) (r * sh), gg = (int) (g * sh), bb = (int) (b * sh);
        // Emits the four corners in the order the caller gives them, which sets the winding of the
        // quad.
        vc.addVertex(m, ax, ay, az).setColor(rr, gg, bb, 255);
        vc.addVertex(m, bx, by, bz).setColor(rr, gg, bb, 255);
        vc.addVertex(m, cx, cy, cz).setColor(rr, gg, bb, 255);
        vc.addVertex(m, dx, dy, dz).setColor(rr, gg, bb, 255);
    }

    /** Göz ikilisi (glow buffer); periyodik olarak kırpar, kızgınsa kaş, değilse parlama ekler. */
    public static void eyes(Ctx c, float y, float z, float gap, float size, int color, boolean angry) {
        if (c.far) return;
        Matrix4f m = c.pose.last().pose();
        // The +7 offsets the blink phase. While the cycle is below 3, the eyes squash to 15% of
        // their height, so they blink for 3 of every 90 time units. For example, time 85 gives
        // cycle 2, which is a blink.
        float cycle = (c.time + 7f) % 90f;
        float h = cycle < 3f ? size * 0.15f : size;
        for (int side = -1; side <= 1; side += 2) {
            // The side value is -1 and then +1, which places the two eyes at -gap/2 and +gap/2.
            float x = side * gap * 0.5f;
            // Each eye is a slab 0.02 deep that starts at z.
            glowBox(c.vc, m, x - size * 0.5f, y - h * 0.5f, z, x + size * 0.5f, y + h * 0.5f, z + 0.02f, color);
            if (angry) {
                // Each brow covers the outer half of its eye and sits in the upper band from 0.2h
                // to 0.55h. It starts at z + 0.021, just in front of the eye face, so the two
                // surfaces never coincide.
                float bx1 = side < 0 ? x - size * 0.55f : x + size * 0.05f;
                float bx2 = side < 0 ? x - size * 0.05f : x + size * 0.55f;
                glowBox(c.vc, m, bx1, y + h * 0.2f, z + 0.021f, bx2, y + h * 0.55f, z + 0.03f, 0x101010);
            } else {
                // A white highlight 40% of the eye's width, centred on the eye and extending to z
                // + 0.035.
                glowBox(c.vc, m, x - size * 0.2f, y - h * 0.2f, z + 0.02f, x + size * 0.2f, y + h * 0.2f, z + 0.035f, 0xFFFFFF);
            }
        }
    }

    public static int darker(int rgb) {
        // Each channel is scaled by 3/5 with integer division and alpha is dropped. For example,
        // 0xFF8040 becomes (153, 76, 38), which is 0x994C26.
        int r = ((rgb >> 16) & 255) * 3 / 5, g = ((rgb >> 8) & 255) * 3 / 5, b = (rgb & 255) * 3 / 5;
        return (r << 16) | (g << 8) | b;
    }
}
