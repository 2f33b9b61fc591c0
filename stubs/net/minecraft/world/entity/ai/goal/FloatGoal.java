// Stand-in for net.minecraft.world.entity.ai.goal.FloatGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Keeps the mob afloat in water (held only). */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }
}
