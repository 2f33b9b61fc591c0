// Stand-in for net.minecraft.sounds.SoundSource, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

/** The volume channel a sound plays on. */
public enum SoundSource {
    /**
     * The real enum has more channels, such as MUSIC and WEATHER, so ordinals here differ.
     */
    MASTER, RECORDS, HOSTILE, PLAYERS, AMBIENT
}
