// Stand-in for net.minecraft.nbt.IntArrayTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

import java.util.Arrays;

/** An int array tag, written [I;1,2,3]. */
public final class IntArrayTag implements Tag {
    private int[] data;

    public IntArrayTag(int[] data) { this.data = data; }

    @Override public byte getId() { return TAG_INT_ARRAY; }

    public int[] getAsIntArray() { return data; }

    @Override public IntArrayTag copy() { return new IntArrayTag(data.clone()); }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) sb.append(',');
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }

    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.data, data); }

    @Override public int hashCode() { return Arrays.hashCode(data); }
}
