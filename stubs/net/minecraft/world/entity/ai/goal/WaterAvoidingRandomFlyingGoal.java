// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Wanders in the air (held only). */
public class WaterAvoidingRandomFlyingGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;

    public WaterAvoidingRandomFlyingGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }
}
