// Stand-in for Minecraft (net.minecraft): the vanilla items this mod names, registered by name into BuiltInRegistries.ITEM.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;

/**
 * Swords and armour here are plain items, unlike Minecraft's sword and armour items with tiers.
 */
public final class Items {
    public static final Item AIR = registerBlock(new BlockItem(Blocks.AIR, new Item.Properties()));
    public static final Item IRON_BLOCK = registerBlock(new BlockItem(Blocks.IRON_BLOCK, new Item.Properties()));
    public static final Item GOLD_BLOCK = registerBlock(new BlockItem(Blocks.GOLD_BLOCK, new Item.Properties()));
    public static final Item DIAMOND_BLOCK = registerBlock(new BlockItem(Blocks.DIAMOND_BLOCK, new Item.Properties()));
    public static final Item EMERALD_BLOCK = registerBlock(new BlockItem(Blocks.EMERALD_BLOCK, new Item.Properties()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item BONE = register("bone", new Item(new Item.Properties()));
    public static final Item IRON_SWORD = register("iron_sword", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new Item(new Item.Properties()));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item(new Item.Properties()));
    public static final Item DIAMOND_HELMET = register("diamond_helmet", new Item(new Item.Properties()));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(new Item.Properties()));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(new Item.Properties()));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(new Item.Properties()));
    /**
     * No wall-banner block or stack limit here, unlike Minecraft, whose banners stack to 16 and
     * also go on walls.
     */
    public static final Item WHITE_BANNER = registerBanner((BannerBlock) Blocks.WHITE_BANNER);

    private Items() {
    }

    private static Item register(String name, Item item) {
        Registry.registerForHolder(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
        return item;
    }

    /** Registers the block's item under the block's id and links the two. */
    private static Item registerBlock(BlockItem item) {
        Item.BY_BLOCK.put(item.getBlock(), item);
        Registry.registerForHolder(BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK.getKey(item.getBlock()), item);
        return item;
    }

    private static Item registerBanner(BannerBlock block) {
        return registerBlock(new BannerItem(block, new Item.Properties()));
    }
}
