// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.navigation;

public class FlyingPathNavigation {
}
