/*
 * Mod entry point for MOD_ID; the constructor does no setup because the handler classes subscribe
 * through their own annotations.
 */
package co.ralsaren.hunterraids;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(VcoHunterRaids.MOD_ID)
public final class VcoHunterRaids {
    public static final String MOD_ID = "vco_hunter_raids";

    public VcoHunterRaids(IEventBus modEventBus, ModContainer modContainer) {
        // Event handlers register themselves through @EventBusSubscriber.
    }
}
