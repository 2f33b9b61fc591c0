// Stand-in for net.minecraft.sounds.SoundEvent, the part the mod calls (see README: stubs/).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its location. */
public class SoundEvent {
    private final ResourceLocation location;

    /** host */
    public SoundEvent(ResourceLocation location) { this.location = location; }

    public ResourceLocation getLocation() { return location; }

    @Override public String toString() { return location.toString(); }
}
