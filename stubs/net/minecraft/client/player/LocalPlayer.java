// Stand-in for Minecraft (net.minecraft): the player the client plays as, in the client's copy of the level.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, ClientPacketListener connection, String name) {
        super(level, name);
        this.connection = connection;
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
