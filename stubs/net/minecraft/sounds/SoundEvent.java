// Stand-in for net.minecraft.sounds.SoundEvent, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

public class SoundEvent {
}
