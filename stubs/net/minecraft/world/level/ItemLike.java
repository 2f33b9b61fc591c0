// Stand-in for net.minecraft.world.level.ItemLike, the part the mod calls (see README: stubs/).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Anything a stack can be made from (an item or a block). */
public interface ItemLike {
    Item asItem();
}
