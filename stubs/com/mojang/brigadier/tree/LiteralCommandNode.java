// Stand-in for com.mojang.brigadier.tree.LiteralCommandNode, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

/** host: a fixed word of the command line. */
public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override
    public String getName() { return literal; }

    /** True when the line has exactly this word at the reader's cursor. */
    public boolean matches(StringReader reader) {
        String s = reader.getString();
        int start = reader.getCursor();
        int end = start + literal.length();
        return s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ');
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!matches(reader)) throw reader.error("Expected '" + literal + "'");
        reader.setCursor(reader.getCursor() + literal.length());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Suggests the literal whatever has been typed; Brigadier suggests it only when it starts
        // with the typed remainder, compared in lower case, and otherwise gives no suggestions.
        return builder.suggest(literal).buildFuture();
    }
}
