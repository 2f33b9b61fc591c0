// Stand-in for net.minecraft.world.effect.MobEffects, the part the mod calls (see README: stubs/).
package net.minecraft.world.effect;

public class MobEffects {
}
