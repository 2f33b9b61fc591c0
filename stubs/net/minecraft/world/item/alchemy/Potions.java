// Stand-in for net.minecraft.world.item.alchemy.Potions, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.alchemy;

public final class Potions {
    private Potions() {}

    public static final Potion POISON = new Potion("poison");
}
