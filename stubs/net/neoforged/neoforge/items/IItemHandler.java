// Stand-in for net.neoforged.neoforge.items.IItemHandler, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

/** A slotted inventory. */
public interface IItemHandler {
    /**
     * NeoForge's IItemHandler also has insertItem, extractItem, getSlotLimit and isItemValid; this
     * one declares only these two.
     */
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
