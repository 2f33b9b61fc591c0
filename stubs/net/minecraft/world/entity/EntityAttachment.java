// Stand-in for net.minecraft.world.entity.EntityAttachment, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

/** A named point on an entity. */
public enum EntityAttachment {
    /**
     * The real enum also has PASSENGER, VEHICLE and WARDEN_CHEST.
     */
    NAME_TAG
}
