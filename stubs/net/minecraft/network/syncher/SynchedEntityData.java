// Stand-in for net.minecraft.network.syncher.SynchedEntityData, the part the mod calls (see README: stubs/).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** An entity's synced values, keyed by accessor; the slots are those its Builder defined. */
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;

    private SynchedEntityData(Map<Integer, Object> values) {
        this.values = values;
    }

    /** A new slot key; ids are unique across all entity classes. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // Owner is ignored: ids count across all classes, unlike Minecraft's per-class-hierarchy
        // ids capped at 254.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Entity data slot " + key.id() + " not defined");
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Entity data slot " + key.id() + " not defined");
        values.put(key.id(), value);
    }

    /** Filled by the entity's defineSynchedData. */
    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();

        /** host: made by the Entity stand-in for itself. */
        public Builder(Object owner) {
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Entity data slot " + key.id() + " defined twice");
            values.put(key.id(), value);
            return this;
        }

        /** host */
        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
