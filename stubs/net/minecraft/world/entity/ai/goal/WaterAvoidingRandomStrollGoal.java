// Stand-in for net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.goal;

public class WaterAvoidingRandomStrollGoal {
}
