// Stand-in for net.minecraft.world.Container, the part the mod calls (see README: stubs/).
package net.minecraft.world;

public interface Container {
}
