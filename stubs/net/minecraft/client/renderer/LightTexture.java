// Stand-in for net.minecraft.client.renderer.LightTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class LightTexture {
    /** Packed light: block light 15 and sky light 15. */
    public static final int FULL_BRIGHT = 0xF000F0;
}
