// Stand-in for Minecraft (net.minecraft): how the local player acts on the server's world; each action is sent to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** A right click with the hand on the block hit; the server player's click gives the result. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hitResult) {
        // This gives the server's result. Minecraft predicts its own result on the client.
        return connection.sendUseItemOn(hand, hitResult);
    }

    /** A click on a button of the open menu's screen: the button's id goes to the server's menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.sendContainerButtonClick(containerId, buttonId);
    }
}
