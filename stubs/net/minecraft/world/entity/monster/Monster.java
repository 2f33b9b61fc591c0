// Stand-in for net.minecraft.world.entity.monster.Monster, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.monster;

public class Monster {
}
