// Stand-in for net.minecraft.world.effect.MobEffect, the part the mod calls (see README: stubs/).
package net.minecraft.world.effect;

/** A kind of status effect, known by its id (e.g. minecraft:speed). */
public class MobEffect {
    private final String id;

    /** host: an effect kind with this id. */
    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
