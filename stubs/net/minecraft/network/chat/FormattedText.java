// Stand-in for net.minecraft.network.chat.FormattedText, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

/** A piece of text; getString() gives its plain text. */
public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        String t = text == null ? "" : text;
        return () -> t;
    }
}
