// Stand-in for Minecraft (net.minecraft): a kind of block entity, with the blocks that keep one.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * BANNER here is not registered and lists only the white banner, whereas Minecraft's covers every
 * banner and wall banner colour.
 */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>(BannerBlockEntity::new, Set.of(Blocks.WHITE_BANNER));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
