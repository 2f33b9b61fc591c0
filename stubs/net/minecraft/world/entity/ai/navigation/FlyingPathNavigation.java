// Stand-in for net.minecraft.world.entity.ai.navigation.FlyingPathNavigation, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The navigation of a flying mob (a plain holder, like PathNavigation). */
public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
