// Stand-in for net.minecraft.world.entity.MobCategory, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** The spawn group of an entity type. */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
