// Stand-in for net.minecraft.client.renderer.ItemBlockRenderTypes, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.world.level.block.state.BlockState;

/** Picks the render type a block is drawn with; here all blocks share one. */
public class ItemBlockRenderTypes {
    private static final RenderType BLOCK = RenderType.create("block", DefaultVertexFormat.POSITION_TEX_COLOR,
            VertexFormat.Mode.QUADS, 256, false, false, RenderType.CompositeState.builder().createCompositeState(false));

    public static RenderType getRenderType(BlockState state, boolean cull) {
        return BLOCK;
    }
}
