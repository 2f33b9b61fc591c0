// Stand-in for net.minecraft.world.level.entity.EntityTypeTest, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
}
