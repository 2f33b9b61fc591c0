// Stand-in for net.minecraft.world.phys.Vec3, the part the mod calls (see README: stubs/).
package net.minecraft.world.phys;

public class Vec3 {
}
