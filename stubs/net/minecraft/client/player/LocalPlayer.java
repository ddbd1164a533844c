// Stand-in for Minecraft (net.minecraft): the player the client plays as, in the client's copy of the level.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.connection = connection;
    }

    /** Closes the open menu, telling the server, which closes its menu too. */
    @Override
    public void closeContainer() {
        connection.sendContainerClose(containerMenu.containerId);
        clientSideCloseContainer();
    }

    /** Goes back to the player's own inventory menu, and no screen is shown. */
    public void clientSideCloseContainer() {
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }

    /** By the game mode the server keeps for this player. */
    @Override
    public boolean isSpectator() {
        return connection.serverPlayer().isSpectator();
    }

    @Override
    public boolean isCreative() {
        return connection.serverPlayer().isCreative();
    }
}
