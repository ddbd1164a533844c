// Stand-in for Minecraft (net.minecraft): changes the blocks of a template as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Lacks Minecraft's per-block processBlock step.
 */
public abstract class StructureProcessor {
    /** After every block of the piece was processed: the blocks to place, by default those processed. */
    public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(ServerLevelAccessor level, BlockPos templatePos, BlockPos pieceTemplatePos,
            List<StructureTemplate.StructureBlockInfo> originalBlocks, List<StructureTemplate.StructureBlockInfo> processedBlocks, StructurePlaceSettings settings) {
        return processedBlocks;
    }

    protected abstract StructureProcessorType<?> getType();
}
