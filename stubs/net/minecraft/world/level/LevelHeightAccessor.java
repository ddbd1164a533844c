// Stand-in for Minecraft (net.minecraft): the lowest and highest block heights of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinBuildHeight();

    /** One above the highest block a level can hold. */
    int getMaxBuildHeight();
}
