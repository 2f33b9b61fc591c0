// Stand-in for net.minecraft.world.item.ItemStack, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.level.ItemLike;

/**
 * A stack: an item, a count and the data components set on it. Saved as
 * {@code {id:"minecraft:x", count:N, components:{...}}}; the components kept in the tag are those
 * whose values are plain: a Component (kept as {text:"..."}), a String or an Integer.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Encodes a stack (empty included) as its saved tag, written as text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeUtf(stack.isEmpty() ? "" : stack.save(null).toString()),
            buf -> {
                // Read as text here; Minecraft sends stacks in a binary form.
                String text = buf.readUtf();
                if (text.isEmpty()) return EMPTY;
                try {
                    return parse(null, TagParser.parseTag(text)).orElse(EMPTY);
                } catch (Exception e) {
                    return EMPTY;
                }
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public boolean is(Item other) { return getItem() == other; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int n) { setCount(count + n); }

    public void shrink(int n) { grow(-n); }

    /**
     * Only the item's default here; Minecraft reads the stack's max stack size component.
     */
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }

    public Rarity getRarity() { return getItem().getRarity(); }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, n);
        c.components.putAll(components);
        return c;
    }

    /** Takes up to {@code n} items off this stack into a new one. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        if (k <= 0) return EMPTY;
        ItemStack out = copyWithCount(k);
        shrink(k);
        return out;
    }

    /** Same item and equal components (counts aside). */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    // ---- data components

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) { return (T) components.get(type); }

    public boolean has(DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    /** The custom name if one is set, else the item's name. */
    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** No item carries capabilities in the stand-in host. */
    public <T> T getCapability(Object capability) { return null; }

    /** No tooltip images in the stand-in host. */
    public Optional<TooltipComponent> getTooltipImage() { return Optional.empty(); }

    // ---- saving

    public Tag save(HolderLookup.Provider registries) { return save(registries, new CompoundTag()); }

    /** Writes id, count and the plain components into {@code prefix} (a compound) and returns it. */
    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        CompoundTag tag = prefix instanceof CompoundTag ct ? ct : new CompoundTag();
        tag.putString("id", getItem().id().toString());
        tag.putInt("count", getCount());
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            String name = e.getKey().id().toString();
            Object v = e.getValue();
            if (v instanceof Component c) {
                CompoundTag text = new CompoundTag();
                text.putString("text", c.getString());
                comps.put(name, text);
            } else if (v instanceof String s) {
                comps.putString(name, s);
            } else if (v instanceof Integer i) {
                comps.putInt(name, i);
            }
        }
        if (!comps.isEmpty()) tag.put("components", comps);
        return tag;
    }

    /** Reads a stack saved by {@link #save}; empty when the id is missing or unknown. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag ct) || !ct.contains("id", Tag.TAG_STRING)) return Optional.empty();
        ResourceLocation rl = ResourceLocation.tryParse(ct.getString("id"));
        Item air = Items.AIR; // the vanilla items are registered once Items is loaded
        if (rl == null) return Optional.empty();
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(rl);
        if (item.isEmpty() || item.get() == air) return Optional.empty();
        int count = ct.contains("count") ? ct.getInt("count") : 1;
        ItemStack stack = new ItemStack(item.get(), count);
        if (ct.contains("components", Tag.TAG_COMPOUND)) {
            CompoundTag comps = ct.getCompound("components");
            for (String key : comps.getAllKeys()) {
                ResourceLocation id = ResourceLocation.tryParse(key);
                DataComponentType<?> type = id == null ? null : DataComponentType.byId(id);
                if (type == null) continue;
                Object v = null;
                if (comps.contains(key, Tag.TAG_COMPOUND)) v = Component.literal(comps.getCompound(key).getString("text"));
                else if (comps.contains(key, Tag.TAG_STRING)) v = comps.getString(key);
                else if (comps.contains(key, Tag.TAG_INT)) v = comps.getInt(key);
                if (v != null) stack.components.put(type, v);
            }
        }
        return Optional.of(stack);
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
