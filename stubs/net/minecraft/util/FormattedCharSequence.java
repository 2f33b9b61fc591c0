// Stand-in for net.minecraft.util.FormattedCharSequence, the part the mod calls (see README: stubs/).
package net.minecraft.util;

/** A line of text ready to draw (Component.getVisualOrderText(), Font.split). */
public interface FormattedCharSequence {
    /** host: the plain text of this sequence, for the recording GuiGraphics and Font.width. */
    String getString();

    /** host: a sequence for a plain string (used by Font.split). */
    static FormattedCharSequence of(String text) {
        String t = text == null ? "" : text;
        return () -> t;
    }
}
