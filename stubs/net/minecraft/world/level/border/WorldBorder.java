// Stand-in for Minecraft (net.minecraft): the square border of a level around its centre.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 59999968.0;

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    /** Whether the block lies inside the border. */
    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2.0;
        return pos.getX() + 1 > centerX - half && pos.getX() < centerX + half && pos.getZ() + 1 > centerZ - half && pos.getZ() < centerZ + half;
    }
}
