// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;

import org.joml.Matrix4f;

/** Vertex sink. Nothing is drawn here: every call is accepted and dropped. */
public interface VertexConsumer {

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }

    default VertexConsumer setColor(int r, int g, int b, int a) { return this; }

    default VertexConsumer setUv(float u, float v) { return this; }

    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float r, float g, float b, float a,
                             int packedLight, int packedOverlay) {}
}
