// Stand-in for net.minecraft.commands.arguments.EntityArgument, the part the mod calls (see README: stubs/).
package net.minecraft.commands.arguments;

public class EntityArgument {
}
