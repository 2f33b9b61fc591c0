// Stand-in for net.minecraft.world.ContainerHelper, the part the mod calls (see README: stubs/).
package net.minecraft.world;

public class ContainerHelper {
}
