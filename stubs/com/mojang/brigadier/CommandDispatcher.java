// Stand-in for com.mojang.brigadier.CommandDispatcher, the part the mod calls (see README: stubs/).
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
