// Stand-in for net.minecraft.world.entity.WalkAnimationState, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** A living entity's walk cycle; nothing walks here, so it stays at rest. */
public class WalkAnimationState {
    private float position;
    private float speed;

    /**
     * partialTick is ignored here; Minecraft interpolates the walk cycle by it.
     */
    public float position(float partialTick) { return position; }

    public float speed(float partialTick) { return speed; }
}
