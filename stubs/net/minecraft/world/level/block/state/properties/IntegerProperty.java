// Stand-in for net.minecraft.world.level.block.state.properties.IntegerProperty, the part the mod calls (see README: stubs/).
package net.minecraft.world.level.block.state.properties;

/** An integer property ranging from min to max (an age...). */
public final class IntegerProperty extends Property<Integer> {
    private final int min;
    private final int max;

    private IntegerProperty(String name, int min, int max) {
        super(name);
        this.min = min;
        this.max = max;
    }

    /**
     * This stub does no range check, whereas Minecraft throws when min is negative or max is not
     * above min.
     */
    public static IntegerProperty create(String name, int min, int max) { return new IntegerProperty(name, min, max); }

    /** host */
    public int min() { return min; }

    /** host */
    public int max() { return max; }

    @Override public Integer defaultValue() { return min; }
}
