/*
 * Keeps allied mobs from targeting or hurting each other, grants advancements, and updates patrol
 * records when mobs die. Two mobs count as allies when they share a known faction and at least one
 * of them belongs to a patrol or raid. When a patrol member dies, the death is reported to
 * WarfareData, and each credited player who is online gets their patrol advancement criteria
 * refreshed. Every 40 ticks, each player's progress is granted again and the player's inventory is
 * checked for official faction banners.
 */
package co.ralsaren.warfare;

import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class WarfareEvents {
    /**
     * Two mobs of the same faction only count as allies if one of them is managed. For example, a
     * hunter patrol escort and a plain hunter are allies, but two plain hunters are not, so
     * ordinary fights are left alone.
     */
    private static boolean friends(Mob a, Mob b) {
        int faction = WarfareFactions.faction(a);
        return faction >= 0 && faction == WarfareFactions.faction(b) && (WarfareFactions.managed(a) || WarfareFactions.managed(b));
    }

    /**
     * LOWEST priority makes this handler run after other handlers have chosen the target, so
     * clearing it here has the last word.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        if (event.getEntity() instanceof Mob source && event.getNewAboutToBeSetTarget() instanceof Mob target && friends(source, target)) {
            event.setNewAboutToBeSetTarget(null);
        }
    }

    /**
     * Only damage dealt by a mob is checked, so players can still hurt patrol members.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void friendlyFire(LivingIncomingDamageEvent event) {
        if (event.getEntity() instanceof Mob target && event.getSource().getEntity() instanceof Mob source && friends(source, target)) {
            event.setCanceled(true);
        }
    }

    /**
     * Advancements are looked up in the vco_hunter_raids namespace, and a missing advancement is
     * skipped without error.
     */
    private static void award(ServerPlayer player, String advancement, String criterion) {
        AdvancementHolder holder = player.getServer().getAdvancements()
            .get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", advancement));
        if (holder != null) {
            player.getAdvancements().award(holder, criterion);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
        ServerPlayer killer = event.getSource().getEntity() instanceof ServerPlayer p ? p : null;
        CompoundTag data = WarfareFactions.tag(mob);
        int faction = WarfareFactions.faction(mob);
        // Only a player can earn the commander award, and only for a raid commander. The criterion
        // is the faction name, so killing a vampire commander grants the vampire criterion.
        if (killer != null && faction >= 0 && data.getBoolean("vco_commander") && data.getBoolean("vco_raid_aggressor")) {
            award(killer, "no_commander_left", WarfareFactions.NAMES[faction]);
        }
        // Raid aggressors are left out of patrol accounting even when they carry a patrol id. Site
        // residents can still be removed from the patrol, but their killer receives no credit.
        if (data.hasUUID("vco_warfare_patrol") && !data.getBoolean("vco_raid_aggressor")) {
            WarfareData warfare = WarfareData.get(level.getServer());
            for (UUID id : warfare.died(data.getUUID("vco_warfare_patrol"), mob.getUUID(),
                killer != null && !data.getBoolean("vco_site_resident") ? killer.getUUID() : null)) {
                ServerPlayer online = level.getServer().getPlayerList().getPlayer(id);
                if (online == null) continue;
                patrolProgress(online, warfare);
            }
        }
        // When a banner troop dies, its unit's aura is switched off at once. The per-tick check in
        // WarfarePatrols sets it again if another carrier is nearby.
        if (data.getBoolean("vco_banner_troop")) {
            for (Mob ally : level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(WarfareRules.BANNER_RADIUS), unit -> WarfarePatrols.sameUnit(mob, unit))) {
                WarfareUnits.aura(ally, false);
            }
        }
    }

    private static void patrolProgress(ServerPlayer player, WarfareData warfare) {
        // The count is capped at 25, and criteria patrol_1 through patrol_N are granted. For
        // example, 3 defeats grants patrol_1, patrol_2 and patrol_3.
        int defeated = Math.min(25, warfare.defeated.getOrDefault(player.getUUID(), 0));
        for (int count = 1; count <= defeated; count++) {
            award(player, "patrol_hunter", "patrol_" + count);
        }
    }

    @SubscribeEvent
    public static void player(PlayerTickEvent.Post event) {
        // At 20 ticks per second, this runs every two seconds. The check runs only on server
        // players.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 40 != 0) return;
        WarfareData warfare = WarfareData.get(player.getServer());
        patrolProgress(player, warfare);
        for (int faction = 0; faction < 3; faction++) {
            ItemStack official = WarfareFactions.banner(player.serverLevel(), faction);
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                // The first matching slot is enough for each faction, so the scan stops there and
                // moves on to the next faction.
                if (WarfareUnits.matchingBanner(player.getInventory().getItem(slot), official)) {
                    award(player, "banner_collection", WarfareFactions.NAMES[faction]);
                    break;
                }
            }
        }
    }
}
