// Stand-in for net.minecraft.sounds.SoundEvents, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

public class SoundEvents {
}
