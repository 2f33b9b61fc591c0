// Stand-in for net.minecraft.world.effect.MobEffects, the part the mod calls (see README: stubs/).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** The vanilla effects the mod names. */
public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = effect("speed");
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = effect("slowness");
    public static final Holder<MobEffect> DAMAGE_BOOST = effect("strength");
    public static final Holder<MobEffect> BLINDNESS = effect("blindness");
    public static final Holder<MobEffect> FIRE_RESISTANCE = effect("fire_resistance");
    public static final Holder<MobEffect> INVISIBILITY = effect("invisibility");
    public static final Holder<MobEffect> GLOWING = effect("glowing");

    private static Holder<MobEffect> effect(String name) {
        return Holder.direct(new MobEffect("minecraft:" + name));
    }
}
