// Stand-in for com.mojang.brigadier.context.CommandContext, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
