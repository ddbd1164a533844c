// Stand-in for Minecraft (net.minecraft): the client, with the level it shows.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientLevel;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The level the client shows, or null when it shows none. */
    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
