// Stand-in for com.mojang.brigadier.arguments.StringArgumentType, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    private enum Kind { WORD, STRING, GREEDY }

    private final Kind kind;

    private StringArgumentType(Kind kind) { this.kind = kind; }

    /** Letters, digits and _ - . + only. */
    public static StringArgumentType word() { return new StringArgumentType(Kind.WORD); }

    /** A word or a "quoted string". */
    public static StringArgumentType string() { return new StringArgumentType(Kind.STRING); }

    /** The rest of the line. */
    public static StringArgumentType greedyString() { return new StringArgumentType(Kind.GREEDY); }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        switch (kind) {
            case GREEDY -> {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getString().length());
                return rest;
            }
            case STRING -> {
                return reader.readString();
            }
            default -> {
                String word = reader.readUnquotedString();
                // An empty word throws here, and readString throws on empty input too, unlike
                // Brigadier, where both give an empty string.
                if (word.isEmpty()) throw reader.error("Expected a word");
                return word;
            }
        }
    }
}
