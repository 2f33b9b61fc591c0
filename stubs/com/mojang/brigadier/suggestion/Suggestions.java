// Stand-in for com.mojang.brigadier.suggestion.Suggestions, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The suggested texts for the token starting at {@code start}. */
public class Suggestions {
    private final int start;
    private final List<String> texts;

    /** host */
    public Suggestions(int start, List<String> texts) {
        this.start = start;
        this.texts = List.copyOf(texts);
    }

    /** host */
    public int getStart() { return start; }

    /** host */
    public List<String> getList() { return texts; }

    /** host */
    public boolean isEmpty() { return texts.isEmpty(); }
}
