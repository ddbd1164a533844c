// Stand-in for Minecraft (net.minecraft): what blocks share (their properties) and the base of a block state.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final boolean isAir;

    protected BlockBehaviour(Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.isAir = properties.isAir;
    }

    /** The fluid in the block: none unless the block is a liquid. */
    protected FluidState getFluidState(BlockState state) {
        return Fluids.EMPTY.defaultFluidState();
    }

    /** A full cube for a block with collision, nothing for one without. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** What a right click on the block does by itself: nothing, unless the block has a use. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    public static class Properties {
        private boolean hasCollision = true;
        private boolean isAir;

        public static Properties of() {
            return new Properties();
        }

        public Properties noCollission() {
            this.hasCollision = false;
            return this;
        }

        public Properties air() {
            this.isAir = true;
            return this;
        }
    }

    public abstract static class BlockStateBase {
        private final Block owner;

        protected BlockStateBase(Block owner) {
            this.owner = owner;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean isAir() {
            return owner.isAir;
        }

        /** A block you cannot walk through: it has collision and is not air. */
        public boolean isSolid() {
            return owner.hasCollision && !owner.isAir;
        }

        public FluidState getFluidState() {
            return owner.getFluidState(asState());
        }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        /** Whether the face can hold something up: the block fills its whole cube. */
        public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
            return getCollisionShape(level, pos).equals(Shapes.block());
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
            return owner.useWithoutItem(asState(), level, hitResult.getBlockPos(), player, hitResult);
        }

        protected abstract BlockState asState();

        @Override
        public String toString() {
            return owner.toString();
        }
    }
}
