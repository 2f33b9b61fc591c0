// Stand-in for com.mojang.blaze3d.systems.RenderSystem, the part the mod calls (see README: stubs/).
package com.mojang.blaze3d.systems;

/** No graphics device here: state calls are accepted and dropped. */
public class RenderSystem {
    public static void bindTexture(int textureId) {}
}
