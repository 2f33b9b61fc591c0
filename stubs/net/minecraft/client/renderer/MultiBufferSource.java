// Stand-in for net.minecraft.client.renderer.MultiBufferSource, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex sink per render type. Nothing is drawn: the sinks drop what they get. */
public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DROP = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) { return DROP; }

        public void endBatch(RenderType type) {}

        public void endBatch() {}
    }
}
