// Stand-in for net.minecraft.client.renderer.block.model.BakedQuad, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.block.model;

/** One textured face of a block model. */
public class BakedQuad {
}
