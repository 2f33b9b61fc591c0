// Stand-in for net.neoforged.neoforge.capabilities.Capabilities, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.capabilities;

import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {
    }

    public static final class ItemHandler {
        /** An item's own inventory (bags, backpacks). */
        public static final ItemCapability<IItemHandler, Void> ITEM = new ItemCapability<>("neoforge:item_handler");

        private ItemHandler() {
        }
    }
}
