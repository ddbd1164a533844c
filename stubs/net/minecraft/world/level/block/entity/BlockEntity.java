// Stand-in for Minecraft (net.minecraft): the data and ticking of one block, kept by its level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockPos worldPosition;
    private Level level;
    private boolean remove;

    private BlockEntityType<?> type;
    private BlockState blockState;

    protected BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this(pos);
        this.type = type;
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Marks the data as changed; the stand-in level keeps block entities in memory, so nothing more is needed. */
    public void setChanged() {
    }

    /** Writes this block entity's own data into the tag. */
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /** Reads this block entity's own data from the tag. */
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    /**
     * Only loadAdditional runs here, while Minecraft also reads the data components stored in the
     * tag.
     */
    public void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    /** Stands in for the block's ticker: the server level calls it once a tick. */
    public void serverTick() {
    }
}
