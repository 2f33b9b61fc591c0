// Stand-in for net.minecraft.commands.CommandSourceStack, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

public class CommandSourceStack {
}
