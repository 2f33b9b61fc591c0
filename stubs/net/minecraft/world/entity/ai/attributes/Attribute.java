// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.ai.attributes;

/** A kind of entity attribute (max health, speed ...) with its default value. */
public class Attribute {
    private final String id;
    private final double defaultValue;

    /** host: an attribute with this id and default value. */
    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() { return defaultValue; }

    @Override
    public String toString() { return id; }
}
