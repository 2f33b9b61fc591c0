// Stand-in for net.minecraft.world.SimpleMenuProvider, the part the mod calls (see README: stubs/).
package net.minecraft.world;

public class SimpleMenuProvider {
}
