// Stand-in for net.minecraft.client.renderer.RenderStateShard, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class RenderStateShard {
}
