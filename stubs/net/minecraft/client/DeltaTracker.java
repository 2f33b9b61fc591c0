// Stand-in for net.minecraft.client.DeltaTracker, the part the mod calls (see README: stubs/).
package net.minecraft.client;

/** The fraction of a tick elapsed at the frame being drawn. */
public class DeltaTracker {
    private final float partialTick;

    public DeltaTracker(float partialTick) {
        this.partialTick = partialTick;
    }

    public float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return partialTick;
    }
}
