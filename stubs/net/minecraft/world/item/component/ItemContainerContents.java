// Stand-in for net.minecraft.world.item.component.ItemContainerContents, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

/** The stacks held by a container item (shulker box...), slot by slot. */
public final class ItemContainerContents {
    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) { this.items = List.copyOf(items); }

    public static ItemContainerContents fromItems(List<ItemStack> items) { return new ItemContainerContents(items); }

    public Stream<ItemStack> stream() { return items.stream().map(ItemStack::copy); }
}
