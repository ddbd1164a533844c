// Stand-in for Minecraft (net.minecraft): an integer vector, the base of BlockPos.
package net.minecraft.core;

import java.util.Objects;

public class Vec3i {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Vec3i vec && vec.x == x && vec.y == y && vec.z == z;
    }

    @Override
    public int hashCode() {
        // Hash values differ from Minecraft's (y + z * 31) * 31 + x.
        return Objects.hash(x, y, z);
    }
}
