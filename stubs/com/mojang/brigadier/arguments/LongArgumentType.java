// Stand-in for com.mojang.brigadier.arguments.LongArgumentType, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.arguments;

public class LongArgumentType {
}
