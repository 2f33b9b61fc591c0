// Stand-in for net.minecraft.client.renderer.texture.DynamicTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.texture;

public class DynamicTexture {
}
