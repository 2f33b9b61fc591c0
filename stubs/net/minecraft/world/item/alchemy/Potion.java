// Stand-in for net.minecraft.world.item.alchemy.Potion, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.alchemy;

/** A potion kind, by name. */
public final class Potion {
    private final String name;

    Potion(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
