// Stand-in for net.minecraft.world.scores.Team, the part the mod calls (see README: stubs/).
package net.minecraft.world.scores;

/** A scoreboard team's rules. */
public abstract class Team {
    public enum CollisionRule { ALWAYS, NEVER }

    public enum Visibility { ALWAYS, NEVER }
}
