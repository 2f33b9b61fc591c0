// Stand-in for net.minecraft.world.item.ItemStack, the part the mod calls (see README: stubs/).
package net.minecraft.world.item;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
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
 * whose values are plain (a Component is kept as its text, String, Integer).
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Encodes a stack (empty included) as its saved tag, written as text. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeUtf(stack.isEmpty() ? "" : stack.save(null).toString()),
            buf -> {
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
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        CompoundTag comps = new CompoundTag();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            String name = componentNames().get(e.getKey());
            Object v = e.getValue();
            if (name == null) continue;
            if (v instanceof Component c) comps.putString(name, c.getString());
            else if (v instanceof String s) comps.putString(name, s);
            else if (v instanceof Integer i) comps.putInt(name, i);
        }
        if (!comps.getAllKeys().isEmpty()) tag.put("components", comps);
        return tag;
    }

    /** Reads a stack saved by {@link #save}; empty when the id is missing or unknown. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag ct) || !ct.contains("id", Tag.TAG_STRING)) return Optional.empty();
        ResourceLocation rl = ResourceLocation.tryParse(ct.getString("id"));
        if (rl == null) return Optional.empty();
        Optional<Item> item = BuiltInRegistries.ITEM.getOptional(rl);
        if (item.isEmpty() || item.get() == Items.AIR) return Optional.empty();
        int count = ct.contains("count") ? ct.getInt("count") : 1;
        ItemStack stack = new ItemStack(item.get(), count);
        if (ct.contains("components", Tag.TAG_COMPOUND)) {
            CompoundTag comps = ct.getCompound("components");
            for (String key : comps.getAllKeys()) {
                DataComponentType<?> type = componentTypes().get(key);
                Class<?> kind = componentClasses().get(type);
                if (type == null || kind == null) continue;
                Object v = null;
                if (kind == Component.class) v = Component.literal(comps.getString(key));
                else if (kind == String.class) v = comps.getString(key);
                else if (kind == Integer.class) v = comps.getInt(key);
                if (v != null) stack.components.put(type, v);
            }
        }
        return Optional.of(stack);
    }

    // Component ids come from the constants of DataComponents: CUSTOM_NAME is "minecraft:custom_name",
    // and the value kind is the constant's type argument.
    private static Map<DataComponentType<?>, String> names;
    private static Map<String, DataComponentType<?>> types;
    private static Map<DataComponentType<?>, Class<?>> classes;

    private static synchronized void indexComponents() {
        if (names != null) return;
        Map<DataComponentType<?>, String> n = new HashMap<>();
        Map<String, DataComponentType<?>> t = new HashMap<>();
        Map<DataComponentType<?>, Class<?>> c = new HashMap<>();
        for (Field f : DataComponents.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || !DataComponentType.class.isAssignableFrom(f.getType())) continue;
            try {
                DataComponentType<?> type = (DataComponentType<?>) f.get(null);
                if (type == null) continue;
                String name = "minecraft:" + f.getName().toLowerCase(Locale.ROOT);
                n.put(type, name);
                t.put(name, type);
                Type g = f.getGenericType();
                if (g instanceof ParameterizedType pt && pt.getActualTypeArguments()[0] instanceof Class<?> k) c.put(type, k);
            } catch (IllegalAccessException ignored) {
            }
        }
        names = n; types = t; classes = c;
    }

    private static Map<DataComponentType<?>, String> componentNames() { indexComponents(); return names; }
    private static Map<String, DataComponentType<?>> componentTypes() { indexComponents(); return types; }
    private static Map<DataComponentType<?>, Class<?>> componentClasses() { indexComponents(); return classes; }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
