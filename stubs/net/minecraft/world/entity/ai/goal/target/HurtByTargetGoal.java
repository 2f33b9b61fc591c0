// Stand-in for net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal.target;

public class HurtByTargetGoal {
}
