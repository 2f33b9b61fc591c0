// Stand-in for net.minecraft.nbt.ListTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public ListTag() {}

    @Override public byte getId() { return TAG_LIST; }

    /** The id of the elements' type, TAG_END while empty. */
    int getElementType() { return list.isEmpty() ? TAG_END : type; }

    @Override public int size() { return list.size(); }

    @Override public Tag get(int i) { return list.get(i); }

    /** The compound at i, or a new empty compound when it is none. */
    public CompoundTag getCompound(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    private void check(Tag t) {
        if (t == null) throw new IllegalArgumentException("null tag in a list");
        if (!list.isEmpty() && t.getId() != type)
            throw new UnsupportedOperationException("This list holds tags of type " + type + ", not " + t.getId());
    }

    @Override public Tag set(int i, Tag t) {
        if (list.size() > 1) check(t);
        type = t.getId();
        return list.set(i, t);
    }

    @Override public void add(int i, Tag t) {
        check(t);
        type = t.getId();
        list.add(i, t);
    }

    @Override public Tag remove(int i) { return list.remove(i); }

    @Override public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) c.add(t.copy());
        return c;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
