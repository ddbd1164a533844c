/*
 * Registers six progression items under vco_hunter_patrols on the mod event bus and keeps them in
 * public static fields for other code, such as the heart drop. The fields stay null until the item
 * registration callback runs, so readers must check for null. Vampire heart and white moon amulet
 * are rare with glint, dark moon amulet is rare without glint, and the three cores are uncommon
 * without glint.
 */
package co.ralsaren.items;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class VcoLevelSixItems {
    /**
     * Assigned only inside the registration callback below.
     */
    public static Item VAMPIRE_HEART;
    public static Item DARK_MOON_AMULET;
    public static Item WHITE_MOON_AMULET;
    public static Item VAMPIRE_TOTEM_CORE;
    public static Item GARLIC_TOTEM_CORE;
    public static Item WOLF_VILLAGE_CORE;

    private VcoLevelSixItems() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Items are constructed inside the callback, at the point where the item registry accepts
        // entries, rather than in static initialisers.
        event.register(Registries.ITEM, helper -> {
            VAMPIRE_HEART = new ProgressionItem(new Item.Properties().rarity(Rarity.RARE), true);
            DARK_MOON_AMULET = new ProgressionItem(new Item.Properties().rarity(Rarity.RARE), false);
            WHITE_MOON_AMULET = new ProgressionItem(new Item.Properties().rarity(Rarity.RARE), true);
            VAMPIRE_TOTEM_CORE = new ProgressionItem(new Item.Properties().rarity(Rarity.UNCOMMON), false);
            GARLIC_TOTEM_CORE = new ProgressionItem(new Item.Properties().rarity(Rarity.UNCOMMON), false);
            WOLF_VILLAGE_CORE = new ProgressionItem(new Item.Properties().rarity(Rarity.UNCOMMON), false);
            helper.register(id("vampire_heart"), VAMPIRE_HEART);
            helper.register(id("dark_moon_amulet"), DARK_MOON_AMULET);
            helper.register(id("white_moon_amulet"), WHITE_MOON_AMULET);
            helper.register(id("vampire_totem_core"), VAMPIRE_TOTEM_CORE);
            helper.register(id("garlic_totem_core"), GARLIC_TOTEM_CORE);
            helper.register(id("wolf_village_core"), WOLF_VILLAGE_CORE);
        });
    }

    /**
     * Builds a namespaced id, for example "vco_hunter_patrols:vampire_heart".
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", path);
    }
}
