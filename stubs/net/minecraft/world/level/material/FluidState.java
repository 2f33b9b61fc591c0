// Stand-in for net.minecraft.world.level.material.FluidState, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.material;

/** The fluid at a position: none, or the liquid of a liquid block. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    /** host: the fluid of a liquid block. */
    public static final FluidState LIQUID = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}
