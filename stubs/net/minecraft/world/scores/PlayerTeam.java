// Stand-in for Minecraft (net.minecraft): a scoreboard team: a name, a colour and its members' scoreboard names.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public class PlayerTeam {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;

    /**
     * Scoreboard ignored here; the game's team keeps it.
     */
    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Collection<String> getPlayers() {
        return players;
    }

    public void setColor(ChatFormatting color) {
        this.color = color;
    }
}
