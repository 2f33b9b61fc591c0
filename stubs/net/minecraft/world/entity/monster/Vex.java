// Stand-in for net.minecraft.world.entity.monster.Vex, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.monster;

public class Vex {
}
