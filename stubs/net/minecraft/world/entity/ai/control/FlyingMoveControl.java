// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl {
}
