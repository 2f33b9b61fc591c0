// Stand-in for net.minecraft.world.item.component.FireworkExplosion, the part the mod calls (see README: stubs/).
package net.minecraft.world.item.component;

import it.unimi.dsi.fastutil.ints.IntList;

/** One explosion of a firework rocket. */
public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    public enum Shape { LARGE_BALL, STAR }
}
