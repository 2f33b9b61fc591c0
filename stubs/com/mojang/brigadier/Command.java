// Stand-in for com.mojang.brigadier.Command, the part the mod calls (see README: stubs/).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a node runs; answers a result number (the mod uses 1 for success, 0 for failure). */
@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
