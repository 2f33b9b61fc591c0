// Stand-in for net.minecraft.world.inventory.MenuType, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

public class MenuType<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
