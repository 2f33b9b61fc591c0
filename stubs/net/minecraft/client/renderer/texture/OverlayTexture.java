// Stand-in for net.minecraft.client.renderer.texture.OverlayTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
