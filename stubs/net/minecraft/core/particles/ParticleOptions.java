// Stand-in for net.minecraft.core.particles.ParticleOptions, the part the mod calls (see README: stubs/).
package net.minecraft.core.particles;

/** What ServerLevel.sendParticles takes. */
public interface ParticleOptions {
}
