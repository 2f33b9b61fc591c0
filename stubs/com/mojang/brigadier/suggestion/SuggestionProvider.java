// Stand-in for com.mojang.brigadier.suggestion.SuggestionProvider, the part the mod calls (see README: stubs/).
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
