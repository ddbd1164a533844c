// Stand-in for Werewolves: the mod's items this mod's data names, registered by name into BuiltInRegistries.ITEM.
package de.teamlapen.werewolves.core;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ModItems {
    public static final Item WOLFSBANE = Registry.registerForHolder(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("werewolves", "wolfsbane"), new Item(new Item.Properties())).value();

    private ModItems() {
    }
}
