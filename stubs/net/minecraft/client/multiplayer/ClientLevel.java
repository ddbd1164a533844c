// Stand-in for Minecraft (net.minecraft): the client's copy of a level: its dimension and the time the server last sent.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true, 0L);
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** A client level gets its entities from the server, never by itself. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        return false;
    }
}
