// Stand-in for net.minecraft.sounds.SoundSource, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

public enum SoundSource {
}
