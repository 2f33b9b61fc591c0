// Stand-in for net.minecraft.world.entity.ai.goal.MeleeAttackGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Attacks the target in melee (held only). */
public class MeleeAttackGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;

    public MeleeAttackGoal(Mob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
    }
}
