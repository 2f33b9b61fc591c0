// Stand-in for net.minecraft.world.level.ChunkPos, the part the mod calls (see README: stubs/).
package net.minecraft.world.level;

public class ChunkPos {
}
