// Stand-in for net.minecraft.world.damagesource.DamageSource, the part the mod calls (see README: stubs/).
package net.minecraft.world.damagesource;

public class DamageSource {
}
