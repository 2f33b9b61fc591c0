// Stand-in for com.mojang.brigadier.suggestion.Suggestions, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
