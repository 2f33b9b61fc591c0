// Stand-in for net.neoforged.neoforge.registries.DeferredRegister, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

/** Collects entries; register(bus) makes each entry's value from its supplier. */
public class DeferredRegister<T> {
    private final String namespace;
    private final List<DeferredHolder<T, ?>> entries = new ArrayList<>();
    private boolean registered;

    private DeferredRegister(String namespace) {
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<?> registry, String namespace) {
        return new DeferredRegister<>(namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> factory) {
        if (registered) throw new IllegalStateException("Cannot add " + name + " after the register was registered");
        DeferredHolder<T, I> holder = new DeferredHolder<>(namespace + ":" + name, factory);
        entries.add(holder);
        return holder;
    }

    /** The mod's loading step: every entry's supplier is called now. */
    public void register(IEventBus bus) {
        registered = true;
        // Unlike NeoForge, which makes entries during the registry event, every supplier runs
        // right here.
        for (DeferredHolder<T, ?> holder : entries) holder.resolve();
    }
}
