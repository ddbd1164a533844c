// Stand-in for Minecraft (net.minecraft): the block entity of a banner, holding its base colour and pattern layers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * fromItem takes only the pattern layers here, whereas Minecraft applies every component of the
 * item, such as its custom name.
 */
public class BannerBlockEntity extends BlockEntity {
    private DyeColor baseColor;
    private BannerPatternLayers patterns = BannerPatternLayers.EMPTY;

    public BannerBlockEntity(BlockPos pos, BlockState state) {
        this(pos, state, ((BannerBlock) state.getBlock()).getColor());
    }

    public BannerBlockEntity(BlockPos pos, BlockState state, DyeColor baseColor) {
        super(BlockEntityType.BANNER, pos, state);
        this.baseColor = baseColor;
    }

    /** Takes the colour given and the pattern layers of the banner item. */
    public void fromItem(ItemStack stack, DyeColor color) {
        this.baseColor = color;
        BannerPatternLayers layers = stack.get(DataComponents.BANNER_PATTERNS);
        this.patterns = layers == null ? BannerPatternLayers.EMPTY : layers;
    }

    public DyeColor getBaseColor() {
        return baseColor;
    }

    public BannerPatternLayers getPatterns() {
        return patterns;
    }
}
