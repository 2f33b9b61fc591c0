// Stand-in for net.minecraft.core.HolderLookup, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public interface HolderLookup {
    /** The registries handed to saving and loading (ItemStack.save/parse); holds nothing here. */
    interface Provider {
    }
}
