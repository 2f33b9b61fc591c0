// Stand-in for net.minecraft.client.renderer.entity.EntityRendererProvider, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider<T extends net.minecraft.world.entity.Entity> {
}
