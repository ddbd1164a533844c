/*
 * Manages free (unhired) garrison guards for bad-omen totem raids. reset clears the per-raid
 * markers; replenish first drops free kind-3 roster entries, then spawns free guards of kinds 0-2
 * at most once per wave 1-5, up to a wave-scaled share of the tier's targets, and records the wave
 * in VcoLastReinforcedWave. onJoin discards legacy free Royals as they join a level and removes
 * their roster entry. All state sits in the village compound from TotemStore.
 */
package co.ralsaren.totem;

import co.ralsaren.warfare.RaidLifecycle;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Wave reinforcements and free-Royal cleanup for totem raids. */
public final class TotemWaveSupport {
    private TotemWaveSupport() {
    }

    /**
     * Two at tier six, one at every lower tier.
     */
    public static int royalCap(int level) {
        return level >= 6 ? 2 : 1;
    }

    /**
     * A legacy Royal has a home tag, kind 3, no hired flag and the commander flag.
     */
    public static boolean isLegacyRoyal(Mob mob) {
        CompoundTag data = WarfareFactions.tag(mob);
        return data.contains("vco_totem_home") && data.getInt("vco_totem_kind") == 3
                && !data.getBoolean("vco_totem_hired") && data.getBoolean("vco_royal_commander");
    }

    /** Removes a joining legacy free Royal and its garrison entry. */
    public static void onJoin(Entity entity) {
        if (entity instanceof Mob mob && isLegacyRoyal(mob) && mob.level() instanceof ServerLevel level) {
            CompoundTag data = WarfareFactions.tag(mob);
            TotemStore store = TotemStore.get(level);
            // vco_totem_home holds the packed totem position, which is the store key.
            CompoundTag village = store.village(data.getLong("vco_totem_home"));
            village.getCompound("Guards").remove(mob.getUUID().toString());
            store.setDirty();
            mob.discard();
        }
    }

    private static void purgeOldFreeRoyals(ServerLevel level, CompoundTag village) {
        CompoundTag guards = village.getCompound("Guards");
        // Keys are copied because entries are removed while iterating; every free kind-3 entry is
        // removed, even if its entity is not loaded or its key is not a UUID.
        for (String key : new ArrayList<>(guards.getAllKeys())) {
            CompoundTag roster = guards.getCompound(key);
            if (roster.getBoolean("Hired") || roster.getInt("Kind") != 3) continue;
            try {
                Entity entity = level.getEntity(UUID.fromString(key));
                if (entity instanceof Mob mob && isLegacyRoyal(mob)) entity.discard();
            } catch (IllegalArgumentException ignored) {
            }
            guards.remove(key);
        }
    }

    /** Clears the per-raid reinforcement gates. */
    public static void reset(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level)) return;
        TotemStore store = TotemStore.get(level);
        CompoundTag data = store.village(totem.getBlockPos().asLong());
        data.putInt("VcoLastReinforcedWave", 0);
        data.putBoolean("RaidReplenished", false);
        data.putBoolean("VIReplenished", false);
        store.setDirty();
    }

    /** Tops up free guards once per raid wave, up to the tier's target for that wave. */
    public static void replenish(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() == null
                || !totem.isRaidTriggeredByBadOmen()) {
            return;
        }
        TotemStore store = TotemStore.get(level);
        CompoundTag data = store.village(totem.getBlockPos().asLong());
        int tier = Math.clamp(data.getInt("Tier"), 0, 6);
        purgeOldFreeRoyals(level, data);
        store.setDirty();
        // Tier 0 still purges but gets no reinforcements.
        if (tier == 0) return;
        if (!data.getBoolean("RaidReplenished")) {
            data.putBoolean("RaidReplenished", true);
            store.setDirty();
        }
        int wave = RaidLifecycle.wave(totem);
        // Waves outside 1-5, or already reinforced, are skipped, so each wave tops up at most once
        // until reset sets the marker back to 0.
        if (wave < 1 || wave > 5 || data.getInt("VcoLastReinforcedWave") >= wave) return;
        int normalTarget = TotemService.NORMAL[tier];
        int advancedTarget = TotemService.ADVANCED[tier] - (tier >= 4 ? 1 : 0);
        // Normal guards rise in fifths rounded up, so a target of 14 gives (42+4)/5 = 9 at wave 3.
        // Advanced guards rise in quarters from wave 2, so 6 gives (12+3)/4 = 3 at wave 3. Kind 2
        // adds one only at tier 4 or above on wave 5.
        int[] target = {(normalTarget * wave + 4) / 5, (advancedTarget * Math.max(0, wave - 1) + 3) / 4,
                tier >= 4 && wave == 5 ? 1 : 0};
        CompoundTag guards = data.getCompound("Guards");
        for (int kind = 0; kind < target.length; kind++) {
            int alive = 0;
            for (String key : guards.getAllKeys()) {
                CompoundTag roster = guards.getCompound(key);
                // Counts roster entries, not live entities.
                if (!roster.getBoolean("Hired") && roster.getInt("Kind") == kind) alive++;
            }
            // Stops as soon as spawn reports failure.
            for (int s = alive; s < target[kind] && TotemService.spawn(totem, data, kind, false); s++) {
            }
        }
        // The wave is recorded even when spawning fell short, so the gap is not retried in that
        // wave.
        data.putInt("VcoLastReinforcedWave", wave);
        store.setDirty();
    }
}
