// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.block;

public class BlockRenderDispatcher {
}
