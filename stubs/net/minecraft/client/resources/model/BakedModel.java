// Stand-in for net.minecraft.client.resources.model.BakedModel, the part the mod calls (see README: stubs/).
package net.minecraft.client.resources.model;

public interface BakedModel {
}
