// Stand-in for net.minecraft.core.BlockPos, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public class BlockPos {
}
