/*
 * Registers the mod's items and the village totem menu type during the mod-bus RegisterEvent. MENU
 * stays null until the menu registry fires. The client-side factory rebuilds each TotemMenu from
 * the BlockPos read out of the buffer sent when the menu opens.
 */
package co.ralsaren.totem;

import co.ralsaren.items.VcoItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class TotemRegistry {
    public static MenuType<TotemMenu> MENU;

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // Items are registered from the same handler, so VcoItems.register runs once for every
        // RegisterEvent the bus posts.
        VcoItems.register(event);
        event.register(Registries.MENU, helper -> {
            MENU = IMenuTypeExtension.create((id, inventory, data) -> new TotemMenu(id, inventory, data.readBlockPos()));
            helper.register(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "village_totem"), MENU);
        });
    }
}
