// Stand-in for net.minecraft.world.scores.Scoreboard, the part the mod calls (see README: stubs/).
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The teams by name, and which team each player (by scoreboard name) is in. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    /** A new empty team under this name (it replaces a team of the same name). */
    public PlayerTeam addPlayerTeam(String name) {
        // Minecraft throws when the name is already taken instead of replacing the team.
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    /** Moves the player into the team, out of any other. */
    public boolean addPlayerToTeam(String playerName, PlayerTeam team) {
        PlayerTeam old = teamOfPlayer.get(playerName);
        if (old == team) return false;
        if (old != null) old.getPlayers().remove(playerName);
        team.getPlayers().add(playerName);
        teamOfPlayer.put(playerName, team);
        return true;
    }

    public void removePlayerFromTeam(String playerName, PlayerTeam team) {
        team.getPlayers().remove(playerName);
        teamOfPlayer.remove(playerName, team);
    }
}
