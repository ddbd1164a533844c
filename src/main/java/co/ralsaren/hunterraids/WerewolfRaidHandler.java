/*
 * Lets an AdvancedWerewolfEntity carrying the werewolf bad-omen effect start or strengthen a
 * capture on a nearby totem its faction does not control. The effect is removed once the totem
 * reports an update.
 */
package co.ralsaren.hunterraids;

import co.ralsaren.werewolves.AdvancedWerewolfEntity;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.util.TotemHelper;
import de.teamlapen.werewolves.api.WReference;
import de.teamlapen.werewolves.core.ModEffects;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = VcoHunterRaids.MOD_ID)
public final class WerewolfRaidHandler {
    private WerewolfRaidHandler() {}

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof AdvancedWerewolfEntity werewolf)) return;
        // Checks run on the server only, once every 20 ticks of the entity's own tick count, and
        // never on peaceful difficulty.
        if (!(werewolf.level() instanceof ServerLevel serverLevel)) return;
        if (werewolf.tickCount % 20 != 0) return;
        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) return;
        MobEffectInstance badOmenEffect = werewolf.getEffect(ModEffects.BAD_OMEN_WEREWOLF);
        if (badOmenEffect == null) return;
        // No nearby totem, or one already held by werewolves, gives false, so the effect stays and
        // the check repeats later.
        boolean isCaptureUpdate = TotemHelper.getTotemNearPos(serverLevel, werewolf.blockPosition(), true)
                .filter(totem -> totem.getControllingFaction() != WReference.WEREWOLF_FACTION)
                .map(totem -> applyCaptureOmen(badOmenEffect, totem)).orElse(false);
        if (isCaptureUpdate) {
            werewolf.removeEffect(ModEffects.BAD_OMEN_WEREWOLF);
        }
    }

    private static Boolean applyCaptureOmen(MobEffectInstance effect, TotemBlockEntity totem) {
        // The level is the amplifier capped at 4, plus one, so amplifier 0 gives 1 and amplifier 7
        // gives 5.
        return totem.initiateCaptureOrIncreaseBadOmenLevel(WReference.WEREWOLF_FACTION, null, Math.min(effect.getAmplifier(), 4) + 1, 0.0F);
    }
}
