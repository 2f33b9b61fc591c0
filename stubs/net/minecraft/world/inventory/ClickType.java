// Stand-in for net.minecraft.world.inventory.ClickType, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

/** How a slot was clicked: a plain pick-up/put-down, or a shift-click moving the stack across. */
public enum ClickType {
    /**
     * Minecraft has more.
     */
    PICKUP,
    QUICK_MOVE
}
