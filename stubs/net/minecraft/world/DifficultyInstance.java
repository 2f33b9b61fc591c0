// Stand-in for net.minecraft.world.DifficultyInstance, the part the mod calls (see README: stubs/).
package net.minecraft.world;

/** The local difficulty handed to a mob as it spawns; the stand-in host keeps no difficulty state. */
public final class DifficultyInstance {
    public DifficultyInstance() {}
}
