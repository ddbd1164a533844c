// Stand-in for Minecraft (net.minecraft): the common block shapes.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0, 0.0, 0.0, 1.0, 1.0, 1.0));
    private static final VoxelShape EMPTY = new VoxelShape(null);

    private Shapes() {
    }

    /** The full cube. */
    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }
}
