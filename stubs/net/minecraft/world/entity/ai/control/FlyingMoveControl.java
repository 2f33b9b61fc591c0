// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Moves a flying mob (held only). */
public class FlyingMoveControl extends MoveControl {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public FlyingMoveControl(Mob mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }
}
