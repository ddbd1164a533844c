/*
 * Binds TotemRegistry.MENU to TotemScreen during client-side screen registration on the mod bus,
 * so opening that menu shows a TotemScreen.
 */
package co.ralsaren.totem.client;

import co.ralsaren.totem.TotemRegistry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TotemClient {
    @SubscribeEvent
    public static void register(RegisterMenuScreensEvent registerMenuScreensEvent) {
        registerMenuScreensEvent.register(TotemRegistry.MENU, TotemScreen::new);
    }
}
