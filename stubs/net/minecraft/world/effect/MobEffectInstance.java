// Stand-in for net.minecraft.world.effect.MobEffectInstance, the part the mod calls (see README: stubs/).
package net.minecraft.world.effect;

public class MobEffectInstance {
}
