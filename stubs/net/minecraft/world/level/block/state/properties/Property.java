// Stand-in for net.minecraft.world.level.block.state.properties.Property, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block.state.properties;

/** A named property of a block state. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String getName() { return name; }

    /** host: the value a default block state has. */
    public abstract T defaultValue();

    @Override public String toString() { return name; }
}
