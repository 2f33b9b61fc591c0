// Stand-in for net.minecraft.world.entity.ai.goal.RandomLookAroundGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

public class RandomLookAroundGoal {
}
