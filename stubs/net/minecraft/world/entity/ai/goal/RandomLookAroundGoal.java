// Stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Looks around at random (held only). */
public class RandomLookAroundGoal extends Goal {
    private final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }
}
