// Stand-in for net.minecraft.world.entity.monster.Monster, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

/** A hostile mob; the vanilla hostile types the mod names are made as Monsters. */
public class Monster extends Mob {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** A builder for a monster type's base values (every attribute not added keeps its default). */
    public static AttributeSupplier.Builder createMonsterAttributes() {
        // Adds no values, so follow range stays 32; Minecraft's builder sets it to 16.
        return AttributeSupplier.builder();
    }
}
