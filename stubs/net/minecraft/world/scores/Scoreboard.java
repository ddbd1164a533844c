// Stand-in for Minecraft (net.minecraft): the scoreboard's teams, and which team each member (by scoreboard name) is on.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByName = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    /** The team of that name, or null. */
    public PlayerTeam getPlayerTeam(String name) {
        return teamsByName.get(name);
    }

    /** A new team; a name already taken is an error, as in the game. */
    public PlayerTeam addPlayerTeam(String name) {
        if (teamsByName.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(this, name);
        teamsByName.put(name, team);
        return team;
    }

    /** The team the member is on, or null. */
    public PlayerTeam getPlayersTeam(String member) {
        return teamsByPlayer.get(member);
    }

    /** Puts the member on the team, taking it off its previous one; false when it already was on it. */
    public boolean addPlayerToTeam(String member, PlayerTeam team) {
        PlayerTeam previous = getPlayersTeam(member);
        // Already on the team gives false here, unlike the game, which removes and re-adds the
        // member, giving true.
        if (previous == team) {
            return false;
        }
        if (previous != null) {
            removePlayerFromTeam(member, previous);
        }
        teamsByPlayer.put(member, team);
        team.getPlayers().add(member);
        return true;
    }

    /** Takes the member off the team; it must be on it, as in the game. */
    public void removePlayerFromTeam(String member, PlayerTeam team) {
        if (getPlayersTeam(member) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(member);
        team.getPlayers().remove(member);
    }
}
