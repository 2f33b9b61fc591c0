// Stand-in for net.minecraft.world.level.block.Block, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block;

public class Block {
}
