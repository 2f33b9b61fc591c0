// Stand-in for net.minecraft.world.entity.monster.Vex, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A vex: a monster with a limited life (held, not counted down). */
public class Vex extends Monster {
    private int limitedLifeTicks = -1;

    public Vex(EntityType<? extends Vex> type, Level level) {
        super(type, level);
    }

    public void setLimitedLife(int ticks) { this.limitedLifeTicks = ticks; }
}
