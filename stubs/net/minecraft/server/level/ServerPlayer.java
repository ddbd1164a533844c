// Stand-in for Minecraft (net.minecraft): a player connected to the server.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** The message reaches this player's chat, or with overlay its action bar; the start prints it. */
    public void sendSystemMessage(Component message, boolean overlay) {
        received.add(message);
        System.out.println("[" + getName().getString() + (overlay ? " action bar] " : "] ") + message.getString());
    }

    /** What this player's chat has shown, oldest first. */
    public List<Component> getReceivedMessages() {
        return received;
    }
}
