// Stand-in for Minecraft (net.minecraft): a block that keeps a block entity at its position.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    /** A new block entity for a block of this kind placed at the position. */
    BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
