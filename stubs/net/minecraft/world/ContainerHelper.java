// Stand-in for net.minecraft.world.ContainerHelper, the part the mod calls (see README: stubs/).
package net.minecraft.world;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {}

    /** Splits up to {@code amount} items off the stack at {@code slot}; empty for a bad slot or amount. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0 || items.get(slot).isEmpty()) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }
}
