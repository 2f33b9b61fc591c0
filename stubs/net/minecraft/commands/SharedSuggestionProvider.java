// Stand-in for net.minecraft.commands.SharedSuggestionProvider, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
