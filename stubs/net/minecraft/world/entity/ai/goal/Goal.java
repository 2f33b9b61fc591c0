// Stand-in for net.minecraft.world.entity.ai.goal.Goal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

/** A behaviour a mob may run; here goals are only held (no AI runs). */
public abstract class Goal {
}
