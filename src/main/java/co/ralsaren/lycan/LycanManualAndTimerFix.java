/*
 * Tick-time helpers for lycanthropy. One starts infection for a villager carrying the Lupus
 * Sanguinem effect, and three pause deadlines kept in entity tags. Each pause helper stores the
 * last game time it ran. When the gap to the current time is more than one tick, the deadline
 * moves forward by the skipped ticks, so time when the entity did not tick is not counted. This
 * relies on each helper running once per tick for its entity.
 */
package co.ralsaren.lycan;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.werewolves.core.ModEffects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public final class LycanManualAndTimerFix {
    private LycanManualAndTimerFix() {
    }

    /**
     * Starts the lycan infection for an ordinary villager carrying Lupus Sanguinem that has no infection timer yet.
     */
    public static void manual(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Villager villager)
                || !Lycanthropy.ordinary(villager)
                || !(villager.level() instanceof ServerLevel)
                || !villager.hasEffect(ModEffects.LUPUS_SANGUINEM)) {
            return;
        }
        // The until key marks an infection already under way. Without this check, infect would run
        // again on every tick while the effect lasts.
        if (!WarfareFactions.tag(villager).contains("vco_lycan_infection_until")) {
            Lycanthropy.infect(villager);
        }
    }

    /** Pushes the infection deadline forward by any ticks skipped since the last recorded tick. */
    public static void freezeInfection(Villager villager, CompoundTag persistent, ServerLevel level) {
        if (!persistent.contains("vco_lycan_infection_until")) {
            return;
        }
        long now = level.getGameTime();
        // A missing key reads as 0, so the first call only records the time.
        long previous = persistent.getLong("vco_lycan_infection_last_tick");
        // For example, a last tick of 100 and now of 150 is a gap of 50. The deadline moves by 49,
        // because one tick of the gap is normal progress.
        if (previous > 0L && now - previous > 1L) {
            persistent.putLong("vco_lycan_infection_until", persistent.getLong("vco_lycan_infection_until") + (now - previous - 1L));
        }
        persistent.putLong("vco_lycan_infection_last_tick", now);
    }

    /**
     * Applies the same pause rule to the lycanthrope's returnAt value, with the last tick kept in
     * its faction tag.
     */
    public static void freezeLycan(LycanthropeVillager villager) {
        if (!(villager.level() instanceof ServerLevel)) {
            return;
        }
        CompoundTag data = WarfareFactions.tag(villager);
        long now = villager.level().getGameTime();
        long previous = data.getLong("vco_lycan_stage_last_tick");
        if (previous > 0L && now - previous > 1L) {
            villager.returnAt(villager.returnAt() + (now - previous - 1L));
        }
        data.putLong("vco_lycan_stage_last_tick", now);
    }

    public static void freezeWolf(EntityTickEvent.Post event) {
        Entity wolf = event.getEntity();
        if (!(wolf.level() instanceof ServerLevel)) {
            return;
        }
        CompoundTag data = WarfareFactions.tag(wolf);
        // Only wolves holding a stored original villager have a return time to pause.
        if (!data.contains("vco_lycan_wolf_original")) {
            return;
        }
        long now = wolf.level().getGameTime();
        long previous = data.getLong("vco_lycan_wolf_last_tick");
        if (previous > 0L && now - previous > 1L) {
            data.putLong("vco_lycan_wolf_return_at", data.getLong("vco_lycan_wolf_return_at") + (now - previous - 1L));
        }
        data.putLong("vco_lycan_wolf_last_tick", now);
    }
}
