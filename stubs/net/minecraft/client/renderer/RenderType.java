// Stand-in for net.minecraft.client.renderer.RenderType, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class RenderType {
}
