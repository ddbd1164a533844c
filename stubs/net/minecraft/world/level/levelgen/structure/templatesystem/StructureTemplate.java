// Stand-in for Minecraft (net.minecraft): a saved build of a given size (its blocks and entities, read from a template file), how its positions turn with a rotation, and its placing through the processors.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    private Vec3i size;
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();

    public StructureTemplate(Vec3i size) {
        this.size = size;
    }

    public Vec3i getSize() {
        return size;
    }

    /** Reads the template file's data: "size", "palette" (block names), "blocks" (pos, state, nbt) and "entities" (pos, nbt). */
    public void load(CompoundTag tag) {
        ListTag sizeTag = tag.getList("size", Tag.TAG_INT);
        size = new Vec3i(sizeTag.getInt(0), sizeTag.getInt(1), sizeTag.getInt(2));
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        blocks.clear();
        for (Tag element : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) element;
            ListTag pos = block.getList("pos", Tag.TAG_INT);
            // Only the block name is read, so each block gets its default state; Minecraft also
            // reads the palette's Properties.
            BlockState state = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(palette.getCompound(block.getInt("state")).getString("Name"))).defaultBlockState();
            blocks.add(new StructureBlockInfo(new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2)), state, block.contains("nbt") ? block.getCompound("nbt") : null));
        }
        entities.clear();
        for (Tag element : tag.getList("entities", Tag.TAG_COMPOUND)) {
            CompoundTag entity = (CompoundTag) element;
            ListTag pos = entity.getList("pos", Tag.TAG_DOUBLE);
            entities.add(new StructureEntityInfo(new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)), entity.getCompound("nbt")));
        }
    }

    /**
     * Places the template with its origin at the position: its blocks, turned by the settings' rotation, as each
     * processor's finalizeProcessing leaves them (with their block entity data), then its entities made from their
     * saved data, turned with it, and added to the level.
     */
    public boolean placeInWorld(ServerLevelAccessor accessor, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        ServerLevel level = accessor.getLevel();
        List<StructureBlockInfo> original = blocks.stream()
                .map(info -> new StructureBlockInfo(calculateRelativePosition(settings, info.pos()).offset(pos), info.state(), info.nbt())).toList();
        List<StructureBlockInfo> processed = original;
        // Only finalizeProcessing runs; Minecraft first runs each processor's processBlock on
        // every block.
        for (StructureProcessor processor : settings.getProcessors()) {
            processed = processor.finalizeProcessing(accessor, pos, pivot, original, processed, settings);
        }
        for (StructureBlockInfo info : processed) {
            level.setBlock(info.pos(), info.state(), flags);
            BlockEntity blockEntity = level.getBlockEntity(info.pos());
            if (info.nbt() != null && blockEntity != null) {
                blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
            }
        }
        int turns = settings.getRotation().ordinal();
        for (StructureEntityInfo info : entities) {
            Entity entity = EntityType.create(info.nbt(), level).orElse(null);
            if (entity == null) {
                continue;
            }
            // Block (x, z) turns to (-z, x) clockwise and fills the block from -z to -z + 1, so a point turns to (1 - z, x).
            double x = info.pos().x;
            double z = info.pos().z;
            for (int i = 0; i < turns; i++) {
                double turned = 1 - z;
                z = x;
                x = turned;
            }
            float yRot = info.nbt().getList("Rotation", Tag.TAG_FLOAT).getFloat(0);
            // Pitch becomes 0 here; Minecraft keeps the entity's saved pitch.
            entity.moveTo(pos.getX() + x, pos.getY() + info.pos().y, pos.getZ() + z, yRot + 90F * turns, 0F);
            level.addFreshEntity(entity);
        }
        // Always true here; Minecraft returns false for a template with no blocks.
        return true;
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

    /** One entity of a template: where (template-relative) and its saved data. */
    public record StructureEntityInfo(Vec3 pos, CompoundTag nbt) {
    }
}
