// Stand-in for net.minecraft.core.Registry, the part the mod calls (see README: stubs/).
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** A simple registry: values keyed by ResourceLocation, both ways. get answers null for an unknown id. */
public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new java.util.IdentityHashMap<>();

    /** host: adds (or replaces) the value under id; returns the value. */
    public <V extends T> V register(ResourceLocation id, V value) {
        // A taken id is silently replaced here; Minecraft's registry throws on a duplicate key.
        T old = byId.put(id, value);
        if (old != null) idOf.remove(old);
        idOf.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) { return id == null ? null : byId.get(id); }

    public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }

    public ResourceLocation getKey(T value) { return value == null ? null : idOf.get(value); }

    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
}
