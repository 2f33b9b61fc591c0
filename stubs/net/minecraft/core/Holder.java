// Stand-in for net.minecraft.core.Holder, the part the mod calls (see README: stubs/).
package net.minecraft.core;

/** A reference to a value; here always a direct holder. */
public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {}
}
