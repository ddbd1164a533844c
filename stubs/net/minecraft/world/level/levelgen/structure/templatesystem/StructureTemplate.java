// Stand-in for Minecraft (net.minecraft): a saved build of a given size, and how its positions turn with a rotation.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Vec3i size;

    public StructureTemplate(Vec3i size) {
        this.size = size;
    }

    public Vec3i getSize() {
        return size;
    }

    /** Where a template-relative position lands after the settings' rotation about the template's origin. */
    public static BlockPos calculateRelativePosition(StructurePlaceSettings settings, BlockPos pos) {
        return transform(pos, settings.getRotation());
    }

    /** Turns the position about the origin, seen from above: clockwise takes east (+x) to south (+z). */
    public static BlockPos transform(BlockPos pos, Rotation rotation) {
        int x = pos.getX();
        int z = pos.getZ();
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, pos.getY(), x);
            case CLOCKWISE_180 -> new BlockPos(-x, pos.getY(), -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, pos.getY(), -x);
            default -> pos;
        };
    }

    /** One block of a template: where, what, and its block entity data (or null). */
    public record StructureBlockInfo(BlockPos pos, BlockState state, CompoundTag nbt) {
    }
}
