// Stand-in for net.minecraft.world.level.levelgen.Heightmap, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    /** Which blocks count as the top of a column. */
    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
