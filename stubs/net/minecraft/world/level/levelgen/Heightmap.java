// Stand-in for net.minecraft.world.level.levelgen.Heightmap, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.levelgen;

public class Heightmap {
}
