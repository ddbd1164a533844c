// Stand-in for Minecraft (net.minecraft): the players logged in to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    /** The world folder, where each player's advancements are kept. */
    private final Map<String, CompoundTag> worldFolder;

    public PlayerList(MinecraftServer server, Map<String, CompoundTag> worldFolder) {
        this.server = server;
        this.worldFolder = worldFolder;
    }

    /** The player's advancement progress, read from the world folder the first time. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(),
                id -> new PlayerAdvancements(worldFolder.getOrDefault("advancements/" + id, new CompoundTag())));
        progress.setPlayer(player);
        return progress;
    }

    /** Writes every player's advancement progress to the world folder. */
    public void saveAll() {
        advancements.forEach((id, progress) -> worldFolder.put("advancements/" + id, progress.save()));
    }

    /** The player joins its level and the login event is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Sends the message to every player, in chat or (overlay) above the hotbar. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer player : players) {
            player.sendSystemMessage(message, overlay);
        }
    }

    /** The logged-in player of that id, or null. */
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(id)) {
                return player;
            }
        }
        return null;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
