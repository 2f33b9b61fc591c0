// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where a mob was told to go; each server tick the mob walks there in a straight line. Done when no destination is held. */
public class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 destination;
    private double speed;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** Holds the destination; always accepted. */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.destination = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean isDone() { return destination == null; }

    /** host: one tick of walking: a step of speed x the mob's movement speed toward the destination, reached when within a step. */
    public void tick() {
        if (destination == null) return;
        double step = speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double dx = destination.x - mob.getX(), dy = destination.y - mob.getY(), dz = destination.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= step) {
            mob.moveTo(destination.x, destination.y, destination.z);
            destination = null;
        } else {
            // A straight line through any blocks; Minecraft follows a computed path around them.
            mob.moveTo(mob.getX() + dx / dist * step, mob.getY() + dy / dist * step, mob.getZ() + dz / dist * step);
        }
    }
}
