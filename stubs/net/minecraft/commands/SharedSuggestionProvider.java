// Stand-in for net.minecraft.commands.SharedSuggestionProvider, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each text that starts with what is typed of the token (ignoring case). */
    static CompletableFuture<Suggestions> suggest(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase();
        for (String text : texts) {
            // Prefix only here; Minecraft also matches after each underscore.
            if (text != null && text.toLowerCase().startsWith(typed)) builder.suggest(text);
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] texts, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(texts), builder);
    }
}
