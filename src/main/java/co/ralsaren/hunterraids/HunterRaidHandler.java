/*
 * On the server, checks each advanced hunter once every 20 ticks. If it carries the hunter
 * bad-omen effect, it tries to turn that effect into a capture or bad-omen raise on a nearby
 * totem. The effect is removed only when the totem call returns true, so a failed attempt is
 * retried on the next check. Peaceful difficulty skips all of this.
 */
package co.ralsaren.hunterraids;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.util.TotemHelper;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_raids")
public final class HunterRaidHandler {
    private HunterRaidHandler() {
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof AdvancedHunterEntity hunter)) {
            return;
        }
        if (!(hunter.level() instanceof ServerLevel level) || hunter.tickCount % 20 != 0 || level.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }
        MobEffectInstance effect = hunter.getEffect(ModEffects.BAD_OMEN_HUNTER);
        if (effect == null) {
            return;
        }
        // No nearby totem, or a totem already held by the hunter faction, yields false and the
        // effect is kept.
        boolean verified = TotemHelper.getTotemNearPos(level, hunter.blockPosition(), true)
                .filter(totem -> totem.getControllingFaction() != VReference.HUNTER_FACTION)
                .map(totem -> applyCaptureOmen(effect, totem))
                .orElse(false);
        if (verified) {
            hunter.removeEffect(ModEffects.BAD_OMEN_HUNTER);
        }
    }

    private static Boolean applyCaptureOmen(MobEffectInstance effect, TotemBlockEntity totem) {
        // The level is the amplifier capped at 4, plus one, so it runs from 1 to 5. For example,
        // amplifier 0 gives 1 and amplifier 7 gives 5.
        return totem.initiateCaptureOrIncreaseBadOmenLevel(VReference.HUNTER_FACTION, null, Math.min(effect.getAmplifier(), 4) + 1, 0.0F);
    }
}
