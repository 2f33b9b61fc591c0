// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.block;

import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/** Gives the model of a block state. No block models are loaded here, so every model has no faces. */
public class BlockRenderDispatcher {
    private static final BakedModel NO_FACES = (state, side, random) -> List.of();

    public BakedModel getBlockModel(BlockState state) {
        return NO_FACES;
    }
}
