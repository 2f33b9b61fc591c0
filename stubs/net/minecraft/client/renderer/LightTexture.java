// Stand-in for net.minecraft.client.renderer.LightTexture, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class LightTexture {
}
