// Stand-in for net.minecraft.core.particles.ParticleTypes, the part the mod calls (see README: stubs/).
package net.minecraft.core.particles;

public class ParticleTypes {
}
