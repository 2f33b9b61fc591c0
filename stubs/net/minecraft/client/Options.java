// Stand-in for net.minecraft.client.Options, the part the mod calls (see README: stubs/).
package net.minecraft.client;

/** The client settings the mod reads, held at their defaults. */
public class Options {
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private int renderDistance = 12;
    /** When true, text backgrounds use the opacity the caller asks for. */
    private boolean backgroundForChatOnly = true;
    private double textBackgroundOpacity = 0.5;

    public CameraType getCameraType() { return cameraType; }

    /**
     * Fixed at 12 here, unlike the game's setting.
     */
    public int getEffectiveRenderDistance() { return renderDistance; }

    public float getBackgroundOpacity(float fallback) {
        return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
    }
}
