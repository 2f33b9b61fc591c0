// Stand-in for net.minecraft.world.entity.ai.control.MoveControl, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** How a mob moves (held only). */
public class MoveControl {
    protected final Mob mob;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }
}
