// Stand-in for com.mojang.brigadier.context.CommandContextBuilder, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.context;

/** The source of a command line being parsed. */
public class CommandContextBuilder<S> {
    private final S source;

    public CommandContextBuilder(S source) { this.source = source; }

    public S getSource() { return source; }
}
