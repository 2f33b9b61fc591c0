// Stand-in for net.minecraft.world.inventory.Slot, the part the mod calls (see README: stubs/).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: a slot of a container. */
public class Slot {
    public final Container container;
    private final int slot;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() { return slot; }

    public ItemStack getItem() { return container.getItem(slot); }

    public boolean hasItem() { return !getItem().isEmpty(); }

    public void set(ItemStack stack) { container.setItem(slot, stack); }

    /** Any stack may be put in a plain slot; subclasses narrow it. */
    public boolean mayPlace(ItemStack stack) { return true; }

    public ItemStack remove(int amount) { return container.removeItem(slot, amount); }

    public void setChanged() { container.setChanged(); }
}
