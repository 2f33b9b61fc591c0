// Stand-in for net.minecraft.core.NonNullList, the part the mod calls (see README: stubs/).
package net.minecraft.core;

public class NonNullList<E> extends java.util.AbstractList<E> {
}
