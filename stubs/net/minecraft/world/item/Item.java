// Stand-in for net.minecraft.world.item.Item, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

/** An item kind: its id, its stack limit and its rarity. */
public class Item implements ItemLike {
    private final ResourceLocation id;
    private final int maxStackSize;
    private final Rarity rarity;

    /** host: an item with the given id, stacking to 64. */
    public Item(ResourceLocation id) { this(id, 64); }

    /** host */
    public Item(ResourceLocation id, int maxStackSize) {
        this.id = id;
        this.maxStackSize = maxStackSize;
        // Always COMMON here; Minecraft items take their rarity from properties.
        this.rarity = Rarity.COMMON;
    }

    /** host: the id this item is registered under. */
    public ResourceLocation id() { return id; }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }

    public Rarity getRarity() { return rarity; }

    /** The item's display name, made readable from its id ("firework_rocket" gives "Firework Rocket"). */
    public Component getDescription() { return Component.literal(readable(id.getPath())); }

    public Component getName(ItemStack stack) { return getDescription(); }

    static String readable(String path) {
        StringBuilder sb = new StringBuilder();
        for (String w : path.split("_")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return sb.toString();
    }

    @Override public String toString() { return id.toString(); }
}
