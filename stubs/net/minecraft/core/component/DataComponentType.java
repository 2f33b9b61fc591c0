// Stand-in for net.minecraft.core.component.DataComponentType, the part the mod calls (see README: stubs/).
package net.minecraft.core.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** The type of an item component, named by a ResourceLocation (see DataComponents). */
public class DataComponentType<T> {
    private static final Map<ResourceLocation, DataComponentType<?>> BY_ID = new ConcurrentHashMap<>();

    private final ResourceLocation id;

    /** host: a named component type; remembered for byId. */
    public DataComponentType(ResourceLocation id) {
        this.id = id;
        BY_ID.put(id, this);
    }

    /** host: the component's name, e.g. minecraft:custom_name (for saving an ItemStack). */
    public ResourceLocation id() { return id; }

    /** host: the component type with this name, or null (for loading an ItemStack). */
    public static DataComponentType<?> byId(ResourceLocation id) { return BY_ID.get(id); }

    @Override public String toString() { return id.toString(); }
}
