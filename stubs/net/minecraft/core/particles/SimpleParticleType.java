// Stand-in for net.minecraft.core.particles.SimpleParticleType, the part the mod calls (see README: stubs/).
package net.minecraft.core.particles;

/** A particle type without options; named by its id. */
public class SimpleParticleType implements ParticleOptions {
    private final String name;

    /** host */
    public SimpleParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
