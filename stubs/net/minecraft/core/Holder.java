// Stand-in for net.minecraft.core.Holder, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public interface Holder<T> {
}
