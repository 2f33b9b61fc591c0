// Stand-in for net.minecraft.world.entity.player.Abilities, the part the mod calls (see README: stubs/).
package net.minecraft.world.entity.player;

/** What a player may do; the host starts every player walking, not flying. */
public class Abilities {
    public boolean flying;
}
