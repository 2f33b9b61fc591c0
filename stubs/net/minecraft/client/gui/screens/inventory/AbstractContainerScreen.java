// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T extends net.minecraft.world.inventory.AbstractContainerMenu> {
}
