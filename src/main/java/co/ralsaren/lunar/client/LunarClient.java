/*
 * Clears the shared moon state when the client logs out, so an event and night number from one
 * session never carry into the next.
 */
package co.ralsaren.lunar.client;

import co.ralsaren.lunar.MoonState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", value = Dist.CLIENT)
public final class LunarClient {
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        MoonState.reset();
    }
}
