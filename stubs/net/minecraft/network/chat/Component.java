// Stand-in for net.minecraft.network.chat.Component, the part the mod calls (see README: stubs/).
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

/** A chat text: own text, a style and siblings. getString() gives the plain text (own text plus siblings). */
public interface Component extends FormattedText {
    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "null" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /** Plain text is the key with its %s / %1$s replaced by the args, or the args appended when it has none. */
    static MutableComponent translatable(String key, Object... args) {
        // No translation lookup: the key itself is formatted.
        return new MutableComponent(MutableComponent.translate(key, args));
    }

    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy with the same text, style and (copied) siblings. */
    MutableComponent copy();

    /** The text for drawing: the plain text of this component. */
    default FormattedCharSequence getVisualOrderText() {
        return FormattedCharSequence.of(getString());
    }
}
