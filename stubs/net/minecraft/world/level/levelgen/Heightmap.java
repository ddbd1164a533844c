// Stand-in for Minecraft (net.minecraft): the height maps of a level.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = state -> !state.isAir();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = BlockState::isSolid;
    private static final Predicate<BlockState> MOTION_BLOCKING_OR_FLUID = state -> state.isSolid() || !state.getFluidState().isEmpty();

    /** Which blocks each height map counts: the height is just above the highest of them. The flat world has no leaves. */
    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR), WORLD_SURFACE(NOT_AIR), OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING), OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        MOTION_BLOCKING(MOTION_BLOCKING_OR_FLUID), MOTION_BLOCKING_NO_LEAVES(MOTION_BLOCKING_OR_FLUID);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
