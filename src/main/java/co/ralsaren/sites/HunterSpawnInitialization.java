/*
 * Runs the normal spawn finalization on managed advanced hunters whose own save output still shows
 * default values. It checks when a hunter joins a level and again once every 20 ticks while it
 * ticks. The check writes the hunter's save data into a scratch tag and reads three fields from
 * it. A flag kept in the faction tag limits each hunter to one attempt, even when finalization
 * leaves the defaults in place.
 */
package co.ralsaren.sites;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

// Finalizes managed advanced hunters that still carry the uninitialized default type, name and texture, once per mob.
@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class HunterSpawnInitialization {
    public static void ensure(Mob mob) {
        if (!(mob instanceof AdvancedHunterEntity hunter) || !(mob.level() instanceof ServerLevel server)) return;
        CompoundTag saved = new CompoundTag();
        hunter.addAdditionalSaveData(saved);
        // Type 0 with name and texture "none" marks an unfinalized hunter. Any other value returns
        // early without setting the flag.
        if (saved.getInt("type") != 0 || !saved.getString("name").equals("none") || !saved.getString("texture").equals("none")) return;

        CompoundTag tag = WarfareFactions.tag(mob);
        if (tag.getBoolean("vco_hunter_finalize_attempted")) return;
        // The flag is set before the call, so a finalization that fails or still leaves the
        // defaults is not retried every second.
        tag.putBoolean("vco_hunter_finalize_attempted", true);
        // A resident flag wins over a raid flag. Mobs with neither flag are finalized as PATROL.
        EventHooks.finalizeMobSpawn(mob, server, server.getCurrentDifficultyAt(mob.blockPosition()),
            tag.getBoolean("vco_site_resident") ? MobSpawnType.STRUCTURE : tag.getBoolean("vco_raid_aggressor") ? MobSpawnType.EVENT : MobSpawnType.PATROL, null);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof AdvancedHunterEntity hunter && WarfareFactions.managed(hunter)) ensure(hunter);
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        // A remainder of 1 gives one check per 20 ticks. This also catches hunters that were not
        // yet managed when they joined.
        if (event.getEntity() instanceof AdvancedHunterEntity hunter && hunter.tickCount % 20 == 1 && WarfareFactions.managed(hunter)) ensure(hunter);
    }
}
