// Stand-in for net.minecraft.nbt.StringTag, the part the mod calls (see README: stubs/).
package net.minecraft.nbt;

/** A string tag. Immutable. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    /**
     * A null here gives an empty tag, where the game throws.
     */
    public static StringTag valueOf(String value) { return new StringTag(value == null ? "" : value); }

    @Override public byte getId() { return TAG_STRING; }

    @Override public StringTag copy() { return this; }

    @Override public String getAsString() { return value; }

    /** The text in double quotes, with \ and " escaped. */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '"') sb.append('\\');
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    @Override public String toString() { return quote(value); }

    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }

    @Override public int hashCode() { return value.hashCode(); }
}
