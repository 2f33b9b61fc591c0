// Stand-in for net.minecraft.world.effect.MobEffectInstance, the part the mod calls (see README: stubs/).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect applied to an entity: kind, duration in ticks (-1 = infinite), amplifier and display flags. Held, not ticked. */
public class MobEffectInstance {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    public int getDuration() { return duration; }

    public int getAmplifier() { return amplifier; }

    /**
     * The text differs from the game's, which shows the effect's description id, adds the "x"
     * count only when the amplifier is above 0, and labels the duration.
     */
    @Override
    public String toString() { return effect.value() + " x" + (amplifier + 1) + ", " + (duration < 0 ? "infinite" : duration + " ticks"); }
}
