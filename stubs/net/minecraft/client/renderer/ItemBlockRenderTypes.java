// Stand-in for net.minecraft.client.renderer.ItemBlockRenderTypes, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer;

public class ItemBlockRenderTypes {
}
