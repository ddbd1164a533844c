// Stand-in for Minecraft (net.minecraft): a boss bar on the server, shown to the players added to it; the start prints its title to each of them when it shows or changes.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(name, color, overlay);
    }

    /** A new title is shown to the players who see the bar. */
    @Override
    public void setName(Component name) {
        boolean changed = !name.getString().equals(getName().getString());
        super.setName(name);
        if (changed) {
            players.forEach(player -> show(player, name.getString()));
        }
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            show(player, getName().getString());
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            show(player, "(gone)");
        }
    }

    public void removeAllPlayers() {
        List.copyOf(players).forEach(this::removePlayer);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableSet(players);
    }

    private static void show(ServerPlayer player, String text) {
        // Prints the text in place of the game's packets to the player's client.
        System.out.println("[" + player.getName().getString() + " boss bar] " + text);
    }
}
