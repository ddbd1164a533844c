/*
 * Forwards every post-tick server event to FogVisionSupport.serverTick, which does its own
 * throttling; the class only holds this static hook.
 */
package co.ralsaren.totem;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(
        modid = "vco_hunter_patrols"
)
public final class FogVisionServerEvents {

    private FogVisionServerEvents() {
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        FogVisionSupport.serverTick(event.getServer());
    }
}
