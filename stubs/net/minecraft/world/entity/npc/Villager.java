// Stand-in for net.minecraft.world.entity.npc.Villager, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.npc;

public class Villager {
}
