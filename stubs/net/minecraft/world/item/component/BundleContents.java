// Stand-in for net.minecraft.world.item.component.BundleContents, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/** The stacks held in a bundle. */
public final class BundleContents {
    private final List<ItemStack> items;

    public BundleContents(List<ItemStack> items) { this.items = List.copyOf(items); }

    public Iterable<ItemStack> items() { return items; }
}
