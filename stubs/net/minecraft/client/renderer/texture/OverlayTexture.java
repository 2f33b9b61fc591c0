// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates (u 0, v 10): no hurt or white flash. */
    public static final int NO_OVERLAY = 10 << 16;
}
