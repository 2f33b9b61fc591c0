// Stand-in for net.minecraft.world.level.entity.EntityTypeTest, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.entity;

/** Picks out the entities of one kind (an EntityType is one): {@code tryCast} gives the entity as a T, or null. */
public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);
}
