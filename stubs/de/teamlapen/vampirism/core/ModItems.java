// Stand-in for Vampirism: the mod's items this mod names, registered by name into BuiltInRegistries.ITEM.
package de.teamlapen.vampirism.core;

import java.util.function.Function;

import de.teamlapen.vampirism.items.BloodContainerItem;
import de.teamlapen.vampirism.items.StakeItem;
import de.teamlapen.vampirism.items.crossbow.VampirismCrossbowItem;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

public final class ModItems {
    /**
     * In this stub these entries are plain items with default properties, while Vampirism gives
     * its hunter coats, axes, crucifix, heart seeker and cloaks their own item classes.
     */
    public static final DeferredItem<Item> HUNTER_COAT_HEAD_ULTIMATE = register("hunter_coat_head_ultimate", Item::new);
    public static final DeferredItem<Item> HUNTER_COAT_CHEST_ULTIMATE = register("hunter_coat_chest_ultimate", Item::new);
    public static final DeferredItem<Item> HUNTER_COAT_LEGS_ULTIMATE = register("hunter_coat_legs_ultimate", Item::new);
    public static final DeferredItem<Item> HUNTER_COAT_FEET_ULTIMATE = register("hunter_coat_feet_ultimate", Item::new);
    public static final DeferredItem<Item> HUNTER_AXE_ENHANCED = register("hunter_axe_enhanced", Item::new);
    public static final DeferredItem<Item> HUNTER_AXE_ULTIMATE = register("hunter_axe_ultimate", Item::new);
    public static final DeferredItem<VampirismCrossbowItem> ENHANCED_DOUBLE_CROSSBOW = register("enhanced_double_crossbow", VampirismCrossbowItem::new);
    public static final DeferredItem<VampirismCrossbowItem> ENHANCED_TECH_CROSSBOW = register("enhanced_tech_crossbow", VampirismCrossbowItem::new);
    public static final DeferredItem<StakeItem> STAKE = register("stake", StakeItem::new);
    public static final DeferredItem<Item> CRUCIFIX_ULTIMATE = register("crucifix_ultimate", Item::new);
    public static final DeferredItem<Item> HEART_SEEKER_ULTIMATE = register("heart_seeker_ultimate", Item::new);
    public static final DeferredItem<Item> VAMPIRE_CLOAK_BLACK_BLUE = register("vampire_cloak_black_blue", Item::new);
    public static final DeferredItem<Item> VAMPIRE_CLOAK_BLACK_RED = register("vampire_cloak_black_red", Item::new);
    public static final DeferredItem<Item> VAMPIRE_CLOAK_BLACK_WHITE = register("vampire_cloak_black_white", Item::new);
    public static final DeferredItem<Item> VAMPIRE_CLOAK_RED_BLACK = register("vampire_cloak_red_black", Item::new);
    public static final DeferredItem<Item> VAMPIRE_CLOAK_WHITE_BLACK = register("vampire_cloak_white_black", Item::new);
    public static final DeferredItem<Item> MOTHER_CORE = register("mother_core", Item::new);
    public static final DeferredItem<Item> HUMAN_HEART = register("human_heart", Item::new);
    public static final DeferredItem<Item> VAMPIRE_BOOK = register("vampire_book", Item::new);
    public static final DeferredItem<Item> VAMPIRE_BLOOD_BOTTLE = register("vampire_blood_bottle", Item::new);
    public static final DeferredItem<Item> BLOOD_INFUSED_IRON_BLOCK = register("blood_infused_iron_block", Item::new);
    public static final DeferredItem<Item> ITEM_GARLIC = register("item_garlic", Item::new);
    public static final DeferredItem<Item> HOLY_WATER_BOTTLE_NORMAL = register("holy_water_bottle_normal", Item::new);
    public static final DeferredItem<BloodContainerItem> BLOOD_BOTTLE = register("blood_bottle", properties -> new BloodContainerItem(properties, 100));
    public static final DeferredItem<BloodContainerItem> BLOOD_CONTAINER = register("blood_container", properties -> new BloodContainerItem(properties, 12_600));

    static {
        BloodContainerItem.registerCapability(BLOOD_BOTTLE.get(), BLOOD_CONTAINER.get());
    }

    private ModItems() {
    }

    private static <T extends Item> DeferredItem<T> register(String name, Function<Item.Properties, T> factory) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vampirism", name);
        // Registration here happens directly when the class loads, unlike Vampirism, which
        // registers its items through a NeoForge deferred register.
        Registry.registerForHolder(BuiltInRegistries.ITEM, id, factory.apply(new Item.Properties()));
        return DeferredItem.createItem(id);
    }
}
