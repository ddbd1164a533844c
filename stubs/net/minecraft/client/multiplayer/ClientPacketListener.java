// Stand-in for Minecraft (net.minecraft): the client's end of its connection to the integrated server: what the server sends the player arrives here, what the client sends goes to the server player from here.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.BlockHitResult;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    private ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /**
     * The client joins the server as the player: it gets its copy of the player's level (at the
     * level's time), the local player where the player is, and a game mode; no screen is shown.
     */
    public static ClientPacketListener login(Minecraft minecraft, ServerPlayer player) {
        ClientPacketListener connection = new ClientPacketListener(minecraft, player);
        ClientLevel level = new ClientLevel(player.level().dimension());
        level.setDayTime(player.level().getDayTime());
        LocalPlayer localPlayer = new LocalPlayer(level, connection, player.getScoreboardName());
        localPlayer.setUUID(player.getUUID());
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        minecraft.level = level;
        minecraft.player = localPlayer;
        minecraft.gameMode = new MultiPlayerGameMode(connection);
        minecraft.setScreen(null);
        player.client = connection;
        return connection;
    }

    /** The player on the server this client plays as. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** The server's time of the player's level, sent every second. */
    public void handleSetTime(long dayTime) {
        minecraft.level.setDayTime(dayTime);
    }

    /** The server opened a menu for the player, with the extra data written for it. */
    public void handleOpenScreen(int containerId, MenuType<?> type, Component title, RegistryFriendlyByteBuf data) {
        MenuScreens.create(type, minecraft, containerId, title, data);
    }

    /** A tracked value of the server's menu changed: the client's copy of that menu takes it. */
    public void handleContainerSetData(int containerId, int id, int value) {
        AbstractContainerMenu menu = minecraft.player.containerMenu;
        if (menu.containerId == containerId) {
            menu.setData(id, value);
        }
    }

    /** The server closed the menu: the client's copy closes with its screen. */
    public void handleContainerClose(int containerId) {
        if (minecraft.player.containerMenu.containerId == containerId) {
            minecraft.player.clientSideCloseContainer();
        }
    }

    /** Sends the right click on the block hit with the hand: the server player uses the stack in that hand on it. */
    public InteractionResult sendUseItemOn(InteractionHand hand, BlockHitResult hitResult) {
        // This calls the server player directly, skipping the reach and build-height checks
        // Minecraft's server makes first.
        return serverPlayer.gameMode.useItemOn(serverPlayer, serverPlayer.level(), serverPlayer.getItemInHand(hand), hand, hitResult);
    }

    /** Sends that the client closed the menu: the server closes its menu of that id. */
    public void sendContainerClose(int containerId) {
        if (serverPlayer.containerMenu.containerId == containerId) {
            serverPlayer.doCloseContainer();
        }
    }

    /**
     * Sends the click on a menu button; the server takes it for the menu the player has open under
     * that id, unless the player is a spectator or can no longer use the menu, and sends the menu's
     * changes when the click did something.
     */
    public void sendContainerButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && !serverPlayer.isSpectator() && menu.stillValid(serverPlayer)
                && menu.clickMenuButton(serverPlayer, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
