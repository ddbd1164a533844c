// Stand-in for Minecraft (net.minecraft): the shape of a block, as a box within the unit cube (or nothing); Shapes makes the only ones.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final AABB bounds;

    VoxelShape(AABB bounds) {
        this.bounds = bounds;
    }

    public boolean isEmpty() {
        return bounds == null;
    }

    @Override
    public String toString() {
        return bounds == null ? "empty" : "shape" + bounds;
    }
}
