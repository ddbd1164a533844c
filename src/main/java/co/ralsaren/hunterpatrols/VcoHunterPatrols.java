/*
 * NeoForge mod entry point: the constructor receives the mod event bus and hands it to
 * FearEffects, AdvancedWerewolfRegistry and WerewolfOmenSupport init, in that order; MOD_ID also
 * names the subscribers' mod.
 */
package co.ralsaren.hunterpatrols;

import co.ralsaren.effects.FearEffects;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;
import co.ralsaren.werewolves.WerewolfOmenSupport;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(VcoHunterPatrols.MOD_ID)
public final class VcoHunterPatrols {
    public static final String MOD_ID = "vco_hunter_patrols";

    public VcoHunterPatrols(IEventBus modBus, ModContainer container) {
        FearEffects.init(modBus);
        AdvancedWerewolfRegistry.init(modBus);
        WerewolfOmenSupport.init(modBus);
    }
}
