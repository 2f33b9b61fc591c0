// Stand-in for net.minecraft.core.Direction, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
