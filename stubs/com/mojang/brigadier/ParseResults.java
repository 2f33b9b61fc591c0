// Stand-in for com.mojang.brigadier.ParseResults, the part the mod calls (see README: stubs/).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;

/** A typed command line with the source it was typed by. */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final StringReader reader;

    public ParseResults(CommandContextBuilder<S> context, StringReader reader) {
        this.context = context;
        this.reader = reader;
    }

    public CommandContextBuilder<S> getContext() { return context; }

    public StringReader getReader() { return reader; }
}
