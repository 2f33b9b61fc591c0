// Stand-in for net.minecraft.nbt.NumericTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

/** A number tag (byte, short, int, long, float or double; the type is its id). Immutable. */
public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    /**
     * One class holds all six types, unlike the game's ByteTag, IntTag and so on.
     */
    NumericTag(int id, Number value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override public byte getId() { return id; }

    @Override public NumericTag copy() { return this; }

    /** host: the stored number. */
    public Number getAsNumber() { return value; }

    @Override public String toString() {
        return switch (id) {
            case TAG_BYTE -> value.byteValue() + "b";
            case TAG_SHORT -> value.shortValue() + "s";
            case TAG_LONG -> value.longValue() + "L";
            case TAG_FLOAT -> value.floatValue() + "f";
            case TAG_DOUBLE -> value.doubleValue() + "d";
            default -> String.valueOf(value.intValue());
        };
    }

    @Override public boolean equals(Object o) {
        return o instanceof NumericTag n && n.id == id && n.value.equals(value);
    }

    @Override public int hashCode() { return 31 * id + value.hashCode(); }
}
