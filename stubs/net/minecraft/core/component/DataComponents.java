// Stand-in for Minecraft (net.minecraft): the game's item data component types this mod names.
package net.minecraft.core.component;

import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.entity.BannerPatternLayers;

public final class DataComponents {
    public static final DataComponentType<Rarity> RARITY = register("rarity");
    public static final DataComponentType<BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        // Builds and names the type but registers it nowhere, unlike Minecraft.
        DataComponentType<T> type = DataComponentType.<T>builder().build();
        type.setName("minecraft:" + name);
        return type;
    }
}
