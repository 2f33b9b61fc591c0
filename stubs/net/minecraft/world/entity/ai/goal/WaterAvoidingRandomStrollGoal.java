// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Wanders on land (held only). */
public class WaterAvoidingRandomStrollGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }
}
