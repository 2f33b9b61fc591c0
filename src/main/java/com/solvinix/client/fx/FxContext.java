/*
 * Groups everything a draw call needs for one render pass. It holds the pose and its matrix, the
 * camera position and basis, the buffer source, font, partial tick, quality level, texture flag
 * and time. The untextured additive and translucent consumers are fetched when the context is
 * built. Textured consumers are fetched lazily and cached per texture in two maps, one additive
 * and one translucent, whose key sets can be listed after drawing.
 */
package com.solvinix.client.fx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Per-frame draw context shared by all layers: pose, camera basis, buffers,
 * quality and time, plus acquired vertex consumers.
 */
public final class FxContext {

    public final PoseStack pose;
    /**
     * Taken from the top of the pose stack at construction. A later push or pop on pose does not
     * change this reference.
     */
    public final Matrix4f matrix;
    public final Vec3 cam;
    public final Vec3 camLeft;
    public final Vec3 camUp;
    public final MultiBufferSource.BufferSource buffers;
    public final VertexConsumer additive;
    public final VertexConsumer translucent;
    public final Font font;
    public final float partial;
    public final int quality;
    public final boolean textured;
    public final float time;

    /**
     * One additive consumer per texture, filled only when a texture is first requested through
     * tex.
     */
    private final Map<ResourceLocation, VertexConsumer> texBuffers = new HashMap<>();

    /** Textures for which an additive buffer has been acquired. */
    public Iterable<ResourceLocation> usedTextures() { return texBuffers.keySet(); }

    /** Translucent textured buffers, one per texture. */
    private final Map<ResourceLocation, VertexConsumer> softBuffers = new HashMap<>();
    /**
     * The only mutable public field; it starts false and is never set anywhere in this class.
     */
    public boolean textUsed = false;

    /**
     * The first call for a texture fetches its translucent buffer; later calls return the cached
     * consumer, so each texture is requested at most once per context.
     */
    public VertexConsumer texSoft(ResourceLocation texture) {
        return softBuffers.computeIfAbsent(texture,
                t -> buffers.getBuffer(FxRenderTypes.translucentTex(t)));
    }

    /**
     * Uses the same smoke texture as smoke(), but comes from the translucent map, so both variants
     * can be used together.
     */
    public VertexConsumer smokeSoft() { return texSoft(FxRenderTypes.TEX_SMOKE); }
    public Iterable<ResourceLocation> usedSoftTextures() { return softBuffers.keySet(); }

    /** Additive textured buffer for the given texture. */
    public VertexConsumer tex(ResourceLocation texture) {
        // Works like texSoft but with the additive render type, keeping its own cache and key set.
        return texBuffers.computeIfAbsent(texture,
                t -> buffers.getBuffer(FxRenderTypes.additiveTex(t)));
    }

    /**
     * Shortcuts to tex for the fixed textures; each one creates its cache entry on first use.
     */
    public VertexConsumer fire() { return tex(FxRenderTypes.TEX_FIRE); }
    public VertexConsumer lightning() { return tex(FxRenderTypes.TEX_LIGHTNING); }
    public VertexConsumer frost() { return tex(FxRenderTypes.TEX_FROST); }
    public VertexConsumer cloth() { return tex(FxRenderTypes.TEX_CLOTH); }
    public VertexConsumer smoke() { return tex(FxRenderTypes.TEX_SMOKE); }
    public VertexConsumer star() { return tex(FxRenderTypes.TEX_STAR); }
    public VertexConsumer feather() { return tex(FxRenderTypes.TEX_FEATHER); }

    public FxContext(PoseStack pose, Vec3 cam, Vec3 camLeft, Vec3 camUp,
                     MultiBufferSource.BufferSource buffers, Font font,
                     float partial, int quality, boolean textured, float time) {
        this.pose = pose;
        this.matrix = pose.last().pose();
        this.cam = cam;
        this.camLeft = camLeft;
        this.camUp = camUp;
        this.buffers = buffers;
        // Both untextured buffers are requested right away, even if nothing draws into them during
        // the pass.
        this.additive = buffers.getBuffer(FxRenderTypes.ADDITIVE);
        this.translucent = buffers.getBuffer(FxRenderTypes.TRANSLUCENT);
        this.font = font;
        this.partial = partial;
        this.quality = quality;
        this.textured = textured;
        this.time = time;
    }
}
