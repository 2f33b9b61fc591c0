// Stand-in for net.minecraft.network.chat.TextColor, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

public final class TextColor {
    private final int value;

    private TextColor(int value) { this.value = value & 0xFFFFFF; }

    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }

    static TextColor fromLegacyFormat(net.minecraft.ChatFormatting f) {
        return f != null && f.isColor() ? new TextColor(f.getColor()) : null;
    }

    public int getValue() { return value; }

    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    /**
     * This stub always gives hex, while Minecraft names legacy colours, as "red".
     */
    @Override public String toString() { return String.format("#%06X", value); }
}
