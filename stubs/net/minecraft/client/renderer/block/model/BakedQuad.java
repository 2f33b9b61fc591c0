// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
}
