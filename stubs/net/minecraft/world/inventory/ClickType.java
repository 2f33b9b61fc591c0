// Stand-in for net.minecraft.world.inventory.ClickType, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

public enum ClickType {
}
