// Stand-in for Minecraft (net.minecraft): a banner item, the item of a banner block of one colour.
package net.minecraft.world.item;

import net.minecraft.world.level.block.BannerBlock;

public class BannerItem extends BlockItem {
    public BannerItem(BannerBlock block, Properties properties) {
        super(block, properties);
    }

    public DyeColor getColor() {
        return ((BannerBlock) getBlock()).getColor();
    }
}
