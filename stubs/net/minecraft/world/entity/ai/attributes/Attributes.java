// Stand-in for net.minecraft.world.entity.ai.attributes.Attributes, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

import net.minecraft.core.Holder;

/** The vanilla attributes the mod names. */
public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = attribute("max_health", 20.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = attribute("attack_damage", 2.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = attribute("movement_speed", 0.7);
    public static final Holder<Attribute> FLYING_SPEED = attribute("flying_speed", 0.4);
    public static final Holder<Attribute> FOLLOW_RANGE = attribute("follow_range", 32.0);
    public static final Holder<Attribute> ARMOR = attribute("armor", 0.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = attribute("knockback_resistance", 0.0);
    public static final Holder<Attribute> SCALE = attribute("scale", 1.0);

    /** host: every attribute above, which each living entity starts with at its default value. */
    public static final List<Holder<Attribute>> ALL = List.of(MAX_HEALTH, ATTACK_DAMAGE, MOVEMENT_SPEED,
            FLYING_SPEED, FOLLOW_RANGE, ARMOR, KNOCKBACK_RESISTANCE, SCALE);

    private static Holder<Attribute> attribute(String name, double defaultValue) {
        return Holder.direct(new Attribute("minecraft:generic." + name, defaultValue));
    }
}
