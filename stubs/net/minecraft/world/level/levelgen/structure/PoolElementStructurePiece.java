// Stand-in for Minecraft (net.minecraft): a structure piece made from a template pool element, placed at a position with a rotation.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructurePoolElement element;
    private BlockPos position;
    private final Rotation rotation;

    public PoolElementStructurePiece(StructurePoolElement element, BlockPos position, Rotation rotation, BoundingBox boundingBox) {
        super(boundingBox);
        this.element = element;
        this.position = position;
        this.rotation = rotation;
    }

    @Override
    public void move(int x, int y, int z) {
        super.move(x, y, z);
        position = position.offset(x, y, z);
    }

    /** The element's template at the piece's position, turned by its rotation. */
    @Override
    public void postProcess(ServerLevel level, RandomSource random) {
        element.place(level.getServer().getStructureManager(), level, position, rotation, random);
    }

    public StructurePoolElement getElement() {
        return element;
    }

    public BlockPos getPosition() {
        return position;
    }

    public Rotation getRotation() {
        return rotation;
    }
}
