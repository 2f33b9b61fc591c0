// Stand-in for net.minecraft.world.entity.player.Inventory, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.player;

public class Inventory {
}
