// Stand-in for net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Targets whoever hurt the mob (held only). */
public class HurtByTargetGoal extends Goal {
    private final Mob mob;

    public HurtByTargetGoal(Mob mob) {
        this.mob = mob;
    }
}
