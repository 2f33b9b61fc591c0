// Stand-in for net.minecraft.world.entity.ai.navigation.PathNavigation, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Where a mob was told to go; a plain holder (the mob is not moved). Done when no destination is held. */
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
}
