// Stand-in for net.neoforged.neoforge.registries.DeferredHolder, the part the mod calls (see README: stubs/).
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

/** An entry of a DeferredRegister; holds the value once the register is registered to its bus. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final String name;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(String name, Supplier<? extends T> factory) {
        this.name = name;
        this.factory = factory;
    }

    void resolve() {
        if (value == null) value = factory.get();
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry " + name + " used before its DeferredRegister was registered");
        return value;
    }
}
