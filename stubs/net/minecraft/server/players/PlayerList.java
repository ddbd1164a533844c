// Stand-in for Minecraft (net.minecraft): the players logged in to the server.
package net.minecraft.server.players;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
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
    /** The world folder, where each player's data and advancements are kept. */
    private final Path worldFolder;

    public PlayerList(MinecraftServer server, Path worldFolder) {
        this.server = server;
        this.worldFolder = worldFolder;
    }

    /** The player's advancement progress, read from the world folder the first time. */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements progress = advancements.computeIfAbsent(player.getUUID(), id -> {
            // Kept as compressed NBT here; the game keeps advancements as JSON.
            CompoundTag saved = NbtIo.readCompressed(worldFolder.resolve("advancements/" + id + ".dat"));
            return new PlayerAdvancements(saved == null ? new CompoundTag() : saved);
        });
        progress.setPlayer(player);
        return progress;
    }

    /** Writes every player, and every player's advancement progress, to the world folder. */
    public void saveAll() {
        for (ServerPlayer player : players) {
            NbtIo.writeCompressed(player.saveWithoutId(new CompoundTag()), worldFolder.resolve("playerdata/" + player.getUUID() + ".dat"));
        }
        advancements.forEach((id, progress) -> NbtIo.writeCompressed(progress.save(), worldFolder.resolve("advancements/" + id + ".dat")));
    }

    /** The player, loaded from what the world folder keeps of it, joins its level and the login event is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag saved = NbtIo.readCompressed(worldFolder.resolve("playerdata/" + player.getUUID() + ".dat"));
        if (saved != null) {
            player.load(saved);
        }
        // Unlike the game, nothing is sent to clients or other players here.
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
