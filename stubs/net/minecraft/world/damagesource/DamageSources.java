// Stand-in for net.minecraft.world.damagesource.DamageSources, the part the mod calls (see README: stubs/).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

/** Makes the damage sources of a level. */
public class DamageSources {
    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }
}
