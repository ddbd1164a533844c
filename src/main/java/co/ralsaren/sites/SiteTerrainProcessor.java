/*
 * Moves template blocks onto the generated terrain and fills the space under foundations once all
 * blocks of a template have been processed. It reads two markers from each block's NBT. Blocks
 * with an anchor are shifted vertically toward the world surface height at that anchor. Foundation
 * blocks get filler placed beneath them down to solid ground. Both markers are stripped before the
 * blocks are returned. The processor type has no configuration and is registered on the mod event
 * bus under the mod's structure processor registry.
 */
package co.ralsaren.sites;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class SiteTerrainProcessor extends StructureProcessor {
    public static final SiteTerrainProcessor INSTANCE = new SiteTerrainProcessor();
    /**
     * The unit codec reads and writes no fields and always decodes to the shared instance, so
     * every use of this processor behaves the same.
     */
    public static final MapCodec<SiteTerrainProcessor> CODEC = MapCodec.unit(INSTANCE);
    public static final StructureProcessorType<SiteTerrainProcessor> TYPE = () -> CODEC;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_PROCESSOR, helper ->
                helper.register(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "site_terrain"), TYPE));
    }

    @Override
    protected StructureProcessorType<?> getType() {
        return TYPE;
    }

    @Override
    public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(
            ServerLevelAccessor serverLevel,
            BlockPos templatePos,
            BlockPos pieceTemplatePos,
            List<StructureTemplate.StructureBlockInfo> originalBlocks,
            List<StructureTemplate.StructureBlockInfo> processedBlocks,
            StructurePlaceSettings settings
    ) {
        List<StructureTemplate.StructureBlockInfo> result = new ArrayList<>();
        // Caches one vertical offset per anchor world position, so every block naming the same
        // anchor moves by the same amount and the height is only looked up once.
        HashMap<BlockPos, Integer> anchorOffsets = new HashMap<>();
        ServerLevel level = serverLevel.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        for (StructureTemplate.StructureBlockInfo info : processedBlocks) {
            CompoundTag tag = info.nbt();
            BlockPos position = info.pos();
            // Read before the tag is copied and stripped below, since the marker is removed from
            // the output.
            boolean foundation = tag != null && tag.getBoolean("vco_foundation");
            if (tag != null && tag.contains("vco_anchor")) {
                // Shift the block so its anchor sits on the generated surface, limited to 8 blocks either way
                int[] anchor = tag.getIntArray("vco_anchor");
                // The anchor is in template-local coordinates, so it is rotated and mirrored with
                // the placement settings and then moved into world space by the template origin.
                BlockPos surfacePos = StructureTemplate
                        .calculateRelativePosition(settings, new BlockPos(anchor[0], anchor[1], anchor[2]))
                        .offset(templatePos);
                // The surface height is the first free Y, so subtracting 1 targets the top terrain
                // block. For example, surface 70 with the anchor at y 64 gives 70 - 1 - 64 = 5
                // (shift up 5), while an anchor at y 80 gives -11, which is clamped to -8.
                int offset = anchorOffsets.computeIfAbsent(surfacePos, pos -> Math.clamp(
                        generator.getBaseHeight(pos.getX(), pos.getZ(), Heightmap.Types.WORLD_SURFACE_WG,
                                serverLevel, level.getChunkSource().randomState()) - 1 - pos.getY(),
                        -8, 8));
                position = position.above(offset);
            }
            if (tag != null) {
                // Copies the tag before removing keys, so the input block info's tag is left
                // unchanged.
                tag = tag.copy();
                tag.remove("vco_anchor");
                tag.remove("vco_foundation");
                // A tag that held only the markers becomes null, so the block is placed without
                // block entity data.
                if (tag.isEmpty()) {
                    tag = null;
                }
            }
            result.add(new StructureTemplate.StructureBlockInfo(position, info.state(), tag));

            if (!foundation) {
                continue;
            }
            // Fill the gap below foundation blocks down to solid ground
            BlockState state = info.state().is(Blocks.SPRUCE_PLANKS) || info.state().is(Blocks.DARK_OAK_PLANKS)
                    ? Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState()
                    : Blocks.COBBLESTONE.defaultBlockState();
            // Fills at most 12 blocks under the shifted position. The strict comparison stops one
            // layer above the minimum build height. The loop reads the live world, so anything
            // non-solid counts as a gap.
            for (int depth = 1; depth <= 12 && position.getY() - depth > serverLevel.getMinBuildHeight(); depth++) {
                BlockPos fillPos = position.below(depth);
                BlockState existing = serverLevel.getBlockState(fillPos);
                // Only a solid block with no fluid ends the fill, so fluid-holding blocks below a
                // foundation are overwritten.
                if (existing.isSolid() && existing.getFluidState().isEmpty()) {
                    break;
                }
                result.add(new StructureTemplate.StructureBlockInfo(fillPos, state, null));
            }
        }
        return result;
    }
}
