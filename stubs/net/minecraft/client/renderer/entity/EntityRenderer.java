// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer, the part the mod calls (see README: stubs/).
package net.minecraft.client.renderer.entity;

public class EntityRenderer<T extends net.minecraft.world.entity.Entity> {
}
