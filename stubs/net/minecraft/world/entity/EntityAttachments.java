// Stand-in for net.minecraft.world.entity.EntityAttachments, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** The attachment points of an entity, relative to its feet. */
public class EntityAttachments {
    private final float height;

    /** host: the points of an entity this tall. */
    public EntityAttachments(float height) {
        this.height = height;
    }

    /** The name tag sits at the top of the entity. */
    public Vec3 getNullable(EntityAttachment attachment, int index, float yRot) {
        // yRot is ignored and other points give null here; the real class rotates its points and
        // has them all.
        return attachment == EntityAttachment.NAME_TAG && index == 0 ? new Vec3(0, height, 0) : null;
    }
}
