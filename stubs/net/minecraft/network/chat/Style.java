// Stand-in for net.minecraft.network.chat.Style, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/** An immutable text style: colour, flags and events (null = not set). */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold, underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(TextColor c) { return new Style(c, bold, underlined, clickEvent, hoverEvent); }

    public Style withColor(ChatFormatting f) { return withColor(TextColor.fromLegacyFormat(f)); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withBold(Boolean b) { return new Style(color, b, underlined, clickEvent, hoverEvent); }

    public Style withUnderlined(Boolean b) { return new Style(color, bold, b, clickEvent, hoverEvent); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, underlined, e, hoverEvent); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, underlined, clickEvent, e); }

    /** Used by MutableComponent.withStyle(ChatFormatting...): a colour replaces the colour, BOLD sets bold. */
    Style applyFormat(ChatFormatting f) {
        if (f == null) return this;
        if (f.isColor()) return withColor(f);
        // Other formats are ignored, UNDERLINE and RESET too, while the game applies them and
        // RESET gives the empty style.
        return f == ChatFormatting.BOLD ? withBold(true) : this;
    }

    /** Used by MutableComponent.withStyle(Style): this style's set parts over the other's. */
    Style applyTo(Style o) {
        return new Style(color != null ? color : o.color, bold != null ? bold : o.bold,
                underlined != null ? underlined : o.underlined,
                clickEvent != null ? clickEvent : o.clickEvent, hoverEvent != null ? hoverEvent : o.hoverEvent);
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(underlined, s.underlined) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override public int hashCode() { return Objects.hash(color, bold, underlined, clickEvent, hoverEvent); }

    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", underlined=" + underlined
                + ", click=" + clickEvent + ", hover=" + hoverEvent + "}";
    }
}
