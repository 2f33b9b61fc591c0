// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> {
}
