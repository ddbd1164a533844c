/*
 * When an advanced vampire carrying the vampire bad omen effect is in a server level that is not
 * on peaceful difficulty, every twentieth tick looks for a nearby totem. If that totem is not held
 * by the vampire faction, it starts a capture or raises the bad omen level, and it uses up the
 * effect only when that call succeeds.
 */
package co.ralsaren.hunterraids;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.util.TotemHelper;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_raids")
public final class VampireRaidHandler {
    private VampireRaidHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof AdvancedVampireEntity advancedVampire)) return;
        if (!(advancedVampire.level() instanceof ServerLevel serverLevel)) return;

        // Because this runs on every entity tick, the modulo limits the checks to one tick in 20.
        if (advancedVampire.tickCount % 20 != 0) {
            return;
        }
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) return;
        MobEffectInstance badOmenEffect = advancedVampire.getEffect(ModEffects.BAD_OMEN_VAMPIRE);
        if (badOmenEffect == null) return;

        Optional<TotemBlockEntity> totemOpt = TotemHelper.getTotemNearPos(serverLevel, advancedVampire.blockPosition(), true);
        if (totemOpt.isPresent()) {
            TotemBlockEntity totem = totemOpt.get();
            if (totem.getControllingFaction() != VReference.VAMPIRE_FACTION) {
                // Amplifier 0 gives level 1, and any amplifier of 4 or more gives level 5.
                int badOmenLevel = Math.min(badOmenEffect.getAmplifier(), 4) + 1;
                if (totem.initiateCaptureOrIncreaseBadOmenLevel(VReference.VAMPIRE_FACTION, null, badOmenLevel, 0.0F)) {
                    advancedVampire.removeEffect(ModEffects.BAD_OMEN_VAMPIRE);
                }
            }
        }
    }
}
