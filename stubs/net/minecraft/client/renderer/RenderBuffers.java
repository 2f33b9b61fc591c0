// Stand-in for net.minecraft.client.renderer.RenderBuffers, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
}
