// Stand-in for Minecraft (net.minecraft): the vanilla blocks this mod and the flat level name, registered by name into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers only these few blocks, and gives them no properties beyond collision and air; fence
 * gate, fire and campfire are plain blocks here, unlike Minecraft, where Blocks registers every
 * vanilla block with full properties and its own block classes.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().air()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block SPRUCE_PLANKS = register("spruce_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new Block(BlockBehaviour.Properties.of()));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, BlockBehaviour.Properties.of().noCollission()));
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of()));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block FIRE = register("fire", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CAMPFIRE = register("campfire", new Block(BlockBehaviour.Properties.of()));
    public static final Block IRON_BLOCK = register("iron_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIAMOND_BLOCK = register("diamond_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block EMERALD_BLOCK = register("emerald_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BELL = register("bell", new BellBlock(BlockBehaviour.Properties.of()));
    public static final Block RED_BED = register("red_bed", new BedBlock(BlockBehaviour.Properties.of()));
    public static final Block WHITE_BANNER = register("white_banner", banner(DyeColor.WHITE));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        Registry.registerForHolder(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block);
        return block;
    }

    private static BannerBlock banner(DyeColor color) {
        return new BannerBlock(color, BlockBehaviour.Properties.of().noCollission());
    }
}
