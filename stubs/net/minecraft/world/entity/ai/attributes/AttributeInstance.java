// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** One attribute of one entity: its base value (no modifiers here, so the value is the base value). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public void setBaseValue(double value) { this.baseValue = value; }

    /**
     * Not clamped to the attribute's range, unlike Minecraft, where ranged attributes sanitize the
     * value.
     */
    public double getValue() { return baseValue; }
}
