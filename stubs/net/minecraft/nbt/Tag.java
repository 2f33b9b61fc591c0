// Stand-in for net.minecraft.nbt.Tag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

/** A value in a tag tree. toString() writes SNBT-like text that TagParser reads back. */
public interface Tag {
    /**
     * Ids 7 and 12 (byte and long arrays) are absent.
     */
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** In contains(key, type): any number type. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The text of a string tag; the SNBT text of any other tag. */
    default String getAsString() { return toString(); }
}
