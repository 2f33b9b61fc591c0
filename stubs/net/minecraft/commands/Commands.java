// Stand-in for net.minecraft.commands.Commands, the part the mod calls (see README: stubs/).
package net.minecraft.commands;

public class Commands {
}
