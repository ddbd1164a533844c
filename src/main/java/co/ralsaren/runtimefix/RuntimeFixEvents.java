/*
 * Registers its static handlers on the NeoForge event bus for mod vco_hunter_patrols. It forwards
 * each post-tick entity event, with false, and each right-click-block event to RuntimeFixHelper.
 */
package co.ralsaren.runtimefix;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class RuntimeFixEvents {
    private RuntimeFixEvents() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        RuntimeFixHelper.onEntityTick(event, false);
    }

    @SubscribeEvent
    public static void onBellInteract(PlayerInteractEvent.RightClickBlock event) {
        RuntimeFixHelper.onBellInteract(event);
    }
}
