// Stand-in for Werewolves: the mod's items this mod and its data name, registered by name into BuiltInRegistries.ITEM.
package de.teamlapen.werewolves.core;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final Item WOLFSBANE = register("wolfsbane");
    public static final Item WHITE_PELT_CHESTPLATE = register("white_pelt_chestplate");
    public static final Item WEREWOLF_MINION_UPGRADE_SPECIAL = register("werewolf_minion_upgrade_special");

    private ModItems() {
    }

    private static Item register(String name) {
        return Registry.registerForHolder(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("werewolves", name), new Item(new Item.Properties())).value();
    }
}
