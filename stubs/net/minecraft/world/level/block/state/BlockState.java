// Stand-in for net.minecraft.world.level.block.state.BlockState, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block.state;

public class BlockState {
}
