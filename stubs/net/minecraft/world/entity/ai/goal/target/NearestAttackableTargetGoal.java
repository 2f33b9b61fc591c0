// Stand-in for net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal.target;

public class NearestAttackableTargetGoal<T extends net.minecraft.world.entity.LivingEntity> {
}
