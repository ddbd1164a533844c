// Stand-in for Minecraft (net.minecraft): how the local player acts on the server's world; each action is sent to the server.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** A click on a button of the open menu's screen: the button's id goes to the server's menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        connection.sendContainerButtonClick(containerId, buttonId);
    }
}
