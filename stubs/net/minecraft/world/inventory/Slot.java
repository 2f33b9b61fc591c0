// Stand-in for net.minecraft.world.inventory.Slot, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

public class Slot {
}
