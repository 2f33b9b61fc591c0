// Stand-in for net.neoforged.neoforge.items.IItemHandlerModifiable, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandlerModifiable extends IItemHandler {
    void setStackInSlot(int slot, ItemStack stack);
}
