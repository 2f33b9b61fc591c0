// Stand-in for com.mojang.brigadier.suggestion.SuggestionsBuilder, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Collects the suggested texts for the token that starts at {@code start} of the typed line. */
public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final List<String> texts = new ArrayList<>();

    /** host */
    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
    }

    /** host */
    public String getInput() { return input; }

    /** host */
    public int getStart() { return start; }

    /** host: what is typed of the token so far. */
    public String getRemaining() { return input.substring(start); }

    public SuggestionsBuilder suggest(String text) {
        // Keeps text equal to what is typed, which Brigadier's suggest drops.
        if (text != null && !texts.contains(text)) texts.add(text);
        return this;
    }

    /** host */
    public Suggestions build() { return new Suggestions(start, texts); }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
