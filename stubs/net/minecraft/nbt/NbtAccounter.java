// Stand-in for net.minecraft.nbt.NbtAccounter, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

/** A size limit for reading tags; here only the unlimited one exists. */
public final class NbtAccounter {
    private NbtAccounter() {}

    /**
     * Counts nothing.
     */
    public static NbtAccounter unlimitedHeap() { return new NbtAccounter(); }
}
