// Stand-in for Vampirism: the look of a faction's villages: a white banner with the faction's pattern layers.
package de.teamlapen.vampirism.entity.factions;

import java.util.List;

import de.teamlapen.vampirism.api.entity.factions.IFactionVillage;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public class FactionVillage implements IFactionVillage {
    private final List<Layer> layers;

    public FactionVillage(Layer... layers) {
        this.layers = List.of(layers);
    }

    /** A new white banner carrying the layers, bottom first; the patterns are vanilla's, held directly. */
    @Override
    public ItemStack getBanner(HolderLookup.Provider registries) {
        BannerPatternLayers.Builder patterns = new BannerPatternLayers.Builder();
        for (Layer layer : layers) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(layer.pattern());
            patterns.add(Holder.direct(new BannerPattern(id, "block.minecraft.banner." + id.getPath())), layer.color());
        }
        ItemStack banner = new ItemStack(Items.WHITE_BANNER);
        banner.set(DataComponents.BANNER_PATTERNS, patterns.build());
        return banner;
    }

    /** One layer: a vanilla banner pattern by name (e.g. "cross") in a colour. */
    public record Layer(String pattern, DyeColor color) {
    }
}
