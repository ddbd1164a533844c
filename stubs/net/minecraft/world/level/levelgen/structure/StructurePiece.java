// Stand-in for Minecraft (net.minecraft): one part of a structure, with the box it fills.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

public abstract class StructurePiece {
    protected BoundingBox boundingBox;

    protected StructurePiece(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public void move(int x, int y, int z) {
        boundingBox = boundingBox.moved(x, y, z);
    }

    /** Builds the piece in the level. */
    public abstract void postProcess(ServerLevel level, RandomSource random);
}
