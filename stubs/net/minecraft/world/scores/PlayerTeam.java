// Stand-in for net.minecraft.world.scores.PlayerTeam, the part the mod calls (see README: stubs/).
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** A named team of the scoreboard: its display name, rules and member names. */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;
    private Visibility nameTagVisibility = Visibility.ALWAYS;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = Component.literal(name);
    }

    public String getName() { return name; }

    public void setDisplayName(Component displayName) { this.displayName = displayName; }

    public void setCollisionRule(CollisionRule rule) { this.collisionRule = rule; }

    public void setNameTagVisibility(Visibility visibility) { this.nameTagVisibility = visibility; }

    /** The scoreboard names of the members. */
    public Set<String> getPlayers() { return players; }
}
