// Stand-in for net.minecraft.client.renderer.MultiBufferSource, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
