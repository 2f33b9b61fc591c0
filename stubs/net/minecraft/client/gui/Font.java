// Stand-in for net.minecraft.client.gui.Font, the part the mod calls (see README: stubs/).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

/**
 * The text font, with a plain metric: every character is CHAR_WIDTH wide, and a formatting code
 * (the section sign and the character after it) takes no room. Text drawn in the world is kept
 * for the host (takeWorldText).
 */
public class Font {
    /**
     * Every character is the same width here, unlike the game's font, where an 'i' is narrower
     * than an 'm'.
     */
    public static final int CHAR_WIDTH = 6;

    public enum DisplayMode { NORMAL, SEE_THROUGH }

    public final int lineHeight = 9;

    private final List<String> worldText = new ArrayList<>();

    /** host: the texts drawn in the world since the last call, in order. */
    public List<String> takeWorldText() {
        List<String> out = new ArrayList<>(worldText);
        worldText.clear();
        return out;
    }

    public int width(String text) {
        if (text == null) return 0;
        int w = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (cp == '\u00A7') {
                if (i < text.length()) i += Character.charCount(text.codePointAt(i));
                continue;
            }
            w += CHAR_WIDTH;
        }
        return w;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0, end = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (cp == '\u00A7') {
                if (next < text.length()) next += Character.charCount(text.codePointAt(next));
            } else {
                if (w + CHAR_WIDTH > maxWidth) break;
                w += CHAR_WIDTH;
            }
            end = next;
            i = next;
        }
        return text.substring(0, end);
    }

    /**
     * Wraps the text into lines no wider than maxWidth: breaks at spaces, cuts a word that is
     * wider than a line, and starts a new line at each '\n'.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    out.add(FormattedCharSequence.of(line.toString()));
                    line.setLength(0);
                }
                String rest = word;
                while (width(rest) > maxWidth) {
                    String head = plainSubstrByWidth(rest, maxWidth);
                    if (head.isEmpty()) head = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                    out.add(FormattedCharSequence.of(head));
                    rest = rest.substring(head.length());
                }
                line.append(rest);
            }
            out.add(FormattedCharSequence.of(line.toString()));
        }
        return out;
    }

    /** Draws text into world buffers: the text is kept (see takeWorldText), the drawing dropped. */
    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // The game's drawInBatch returns an int; this one returns nothing.
        worldText.add(text);
    }

    /** Draws text into world buffers: the text is kept (see takeWorldText), the drawing dropped. */
    public void drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        worldText.add(text.getString());
    }
}
