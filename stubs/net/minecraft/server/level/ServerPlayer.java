// Stand-in for Minecraft (net.minecraft): a player connected to the server.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> received = new ArrayList<>();
    private GameType gameType = GameType.SURVIVAL;
    private int containerCounter;
    /** How the player acts on the world: a right click on a block goes through it. */
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    /**
     * The client playing as this player (its end of the connection), which what is sent to the
     * player reaches; null when no client plays as it.
     */
    public ClientPacketListener client;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // An offline player's id comes from the name, so it is the same in every run.
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Builds the provider's menu under the next window id and makes it the open menu (closing the one open); gives the window id. */
    @Override
    public OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = menuProvider.createMenu(containerCounter, getInventory(), this);
        // The game also tells a spectator in the action bar that it cannot open the container;
        // this stub only gives empty.
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(extraData);
        if (client != null) {
            // The client makes its copy of the menu from the extra data, then gets the tracked values.
            ClientPacketListener connection = client;
            connection.handleOpenScreen(containerCounter, menu.getType(), menuProvider.getDisplayName(), extraData);
            menu.setSynchronizer((changed, id, value) -> connection.handleContainerSetData(changed.containerId, id, value));
            menu.sendAllDataToRemote();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    /** After the player's tick, the open menu sends its changes, and closes once the player can no longer use it. */
    @Override
    public void tick() {
        super.tick();
        containerMenu.broadcastChanges();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    /** Closes the open menu, on the client's screen too. */
    @Override
    public void closeContainer() {
        if (client != null && containerMenu != inventoryMenu) {
            client.handleContainerClose(containerMenu.containerId);
        }
        super.closeContainer();
    }

    /** The client closed the menu: it is closed here without telling the client. */
    public void doCloseContainer() {
        super.closeContainer();
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    /** Changes the game mode; false when the player was in it already. */
    public boolean setGameMode(GameType gameMode) {
        // Only the field changes here; the game also updates the abilities and tells the client
        // and other players.
        if (this.gameType == gameMode) {
            return false;
        }
        this.gameType = gameMode;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return gameType == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    /** The message reaches this player's chat, or with overlay its action bar; the start prints it. */
    public void sendSystemMessage(Component message, boolean overlay) {
        received.add(message);
        System.out.println("[" + getName().getString() + (overlay ? " action bar] " : "] ") + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    /** What this player's chat has shown, oldest first. */
    public List<Component> getReceivedMessages() {
        return received;
    }
}
