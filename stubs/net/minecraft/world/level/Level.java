// Stand-in for net.minecraft.world.level.Level, the part the mod calls (see README: stubs/).
package net.minecraft.world.level;

public class Level {
}
