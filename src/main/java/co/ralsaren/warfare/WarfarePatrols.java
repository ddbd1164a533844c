/*
 * Groups faction mobs into saved patrols and keeps them together. While a spawn is in progress,
 * begin, end and abort wrap it, and every mob that joins the level in between is collected. end
 * then registers the first leader with the batch. Leaders that were never grouped are registered
 * from nearby mobs on a tick. Registration tags each member with the leader's UUID, stores a
 * Patrol record in WarfareData, installs an encounter goal once per mob, and may roll elite and
 * banner upgrades. Each tick, managed mobs also get their banner aura set from nearby carriers in
 * the same unit.
 */
package co.ralsaren.warfare;

import co.ralsaren.warfare.mixin.MobGoalsAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class WarfarePatrols {
    public static final String GROUP = "vco_warfare_patrol";
    /**
     * The list is per thread and exists only between begin and end or abort. While it is null,
     * joined collects nothing.
     */
    private static final ThreadLocal<List<Mob>> SPAWNING = new ThreadLocal<>();
    /**
     * Weak keys let removed mobs be collected, while still stopping the same goal from being added
     * twice.
     */
    private static final Set<Mob> GOALS = Collections.newSetFromMap(new WeakHashMap<>());

    public static void begin() {
        SPAWNING.set(new ArrayList<>());
    }

    public static void abort() {
        SPAWNING.remove();
    }

    public static void end(Object result) {
        List<Mob> spawned = SPAWNING.get();
        SPAWNING.remove();
        if (spawned == null) return;
        // The spawn result is added in case it never passed through joined.
        if (result instanceof Mob added && !spawned.contains(added)) spawned.add(added);
        Mob leader = spawned.stream().filter(WarfareFactions::leader).findFirst().orElse(null);
        if (leader != null) register(leader, spawned, true);
    }

    public static void register(Mob leader, List<Mob> members, boolean roll) {
        // A leader that already has a group id is skipped, so repeat calls do nothing.
        if (!(leader.level() instanceof ServerLevel level) || WarfareFactions.tag(leader).hasUUID(GROUP)) return;
        int faction = WarfareFactions.faction(leader);
        if (faction < 0) return;
        UUID id = leader.getUUID();
        WarfareData data = WarfareData.get(level.getServer());
        WarfareData.Patrol patrol = new WarfareData.Patrol(id);
        for (Mob member : members) {
            // A member must be alive, marked as patrol, not yet grouped, and of the leader's
            // faction. Mobs gathered from a mixed area are filtered out here.
            if (!member.isAlive() || !WarfareFactions.patrol(member) || WarfareFactions.tag(member).hasUUID(GROUP) || WarfareFactions.faction(member) != faction) continue;
            WarfareFactions.tag(member).putUUID(GROUP, id);
            patrol.remaining.add(member.getUUID());
            install(member);
            // Members already wearing the official banner on their head become banner carriers.
            if (member != leader && WarfareUnits.matchingBanner(member.getItemBySlot(EquipmentSlot.HEAD), WarfareFactions.banner(level, faction))) {
                WarfareUnits.banner(member);
            }
        }
        // A patrol with no valid members is never stored.
        if (patrol.remaining.isEmpty()) return;
        data.patrols.put(id, patrol);
        data.setDirty();
        if (!roll) return;
        boolean lunar = WarfareFactions.lunar(level, faction);
        if (leader.getRandom().nextDouble() < (lunar ? WarfareRules.LUNAR_ELITE_CHANCE : WarfareRules.ELITE_CHANCE)) WarfareUnits.elite(leader, false);
        // Reinforced patrols use fixed banner chances of 0.20, or 0.16 outside a lunar event.
        // Other patrols use the chances in WarfareRules.
        if (leader.getRandom().nextDouble() < (WarfareFactions.tag(leader).getBoolean("vco_reinforced_patrol") ? (lunar ? 0.20 : 0.16) : (lunar ? WarfareRules.LUNAR_BANNER_CHANCE : WarfareRules.BANNER_CHANCE))) {
            // The leader is excluded, and the first other member now sharing its group id gets the
            // banner.
            members.stream().filter(member -> member != leader && sameGroup(leader, member)).findFirst().ifPresent(WarfareUnits::banner);
        }
    }

    private static void install(Mob mob) {
        // The goal is added to the target selector at priority 0.
        if (GOALS.add(mob)) ((MobGoalsAccessor) mob).vco$targets().addGoal(0, new PatrolEncounterGoal(mob));
    }

    public static boolean sameGroup(Mob a, Mob b) {
        CompoundTag first = WarfareFactions.tag(a);
        CompoundTag second = WarfareFactions.tag(b);
        return first.hasUUID(GROUP) && second.hasUUID(GROUP) && first.getUUID(GROUP).equals(second.getUUID(GROUP)) && WarfareFactions.faction(a) == WarfareFactions.faction(b);
    }

    public static boolean sameUnit(Mob a, Mob b) {
        if (sameGroup(a, b)) return true;
        CompoundTag first = WarfareFactions.tag(a);
        CompoundTag second = WarfareFactions.tag(b);
        // A non-empty raid key is required, so two aggressors with no key are not joined into one
        // unit.
        return first.getBoolean("vco_raid_aggressor")
            && second.getBoolean("vco_raid_aggressor")
            && !first.getString("vco_raid_key").isEmpty()
            && first.getString("vco_raid_key").equals(second.getString("vco_raid_key"))
            && WarfareFactions.faction(a) == WarfareFactions.faction(b);
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof Mob mob)) return;
        List<Mob> spawned = SPAWNING.get();
        if (spawned != null) spawned.add(mob);
        if (WarfareFactions.patrol(mob)) install(mob);
    }

    /**
     * Only grouped patrol mobs that are not raid aggressors are handled, and for any other input
     * it returns false. The result for a handled mob comes from the return statements below.
     */
    public static boolean follow(Object eventObject) {
        if (!(eventObject instanceof EntityTickEvent.Post event) || !(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return false;
        CompoundTag data = WarfareFactions.tag(mob);
        if (!data.hasUUID(GROUP) || data.getBoolean("vco_raid_aggressor")) return false;
        WarfareData warfare = WarfareData.get(level.getServer());
        WarfareData.Patrol patrol = warfare.patrols.get(data.getUUID(GROUP));
        if (patrol == null) return true;
        Entity leaderEntity = level.getEntity(patrol.leader);
        // By operator precedence, this reads: the leader is loaded and dead, or the leader has
        // left the remaining set. An unloaded leader that is still listed keeps the role.
        if (leaderEntity != null && !leaderEntity.isAlive() || !patrol.remaining.contains(patrol.leader)) {
            // The new leader is the loaded, living member with the smallest UUID.
            patrol.remaining.stream().sorted().map(level::getEntity).filter(entity -> entity instanceof Mob living && living.isAlive()).findFirst().ifPresent(entity -> {
                patrol.leader = entity.getUUID();
                warfare.setDirty();
            });
            leaderEntity = level.getEntity(patrol.leader);
        }
        if (patrol.leader.equals(mob.getUUID())) return data.getBoolean("vco_site_resident");
        // Every 10 ticks, an idle follower more than 5 blocks from its leader (distance squared
        // above 25) walks back. Werewolves walk at 0.75 speed, and other factions at 1.05.
        if (mob.tickCount % 10 == 0 && leaderEntity != null && leaderEntity.isAlive() && mob.getTarget() == null && mob.distanceToSqr(leaderEntity) > 25) {
            mob.getNavigation().moveTo(leaderEntity, WarfareFactions.faction(mob) == 2 ? 0.75 : 1.05);
        }
        return true;
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.level() instanceof ServerLevel level) || !WarfareFactions.managed(mob)) return;
        if (WarfareFactions.patrol(mob)) {
            install(mob);
            // Every second, a leader with no group gathers mobs within 16 blocks, leaving out
            // other leaders, and registers them without the upgrade rolls.
            if (mob.tickCount % 20 == 0 && WarfareFactions.leader(mob) && !WarfareFactions.tag(mob).hasUUID(GROUP)) {
                List<Mob> nearby = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(16), entity -> entity == mob || !WarfareFactions.leader(entity));
                register(mob, nearby, false);
            }
        }
        // A carrier must be both inside the BANNER_RADIUS box and within 16 blocks (256 squared).
        // A grouped carrier counts itself, since sameUnit holds for a mob paired with itself.
        boolean banner = level.getEntitiesOfClass(Mob.class, mob.getBoundingBox().inflate(WarfareRules.BANNER_RADIUS), entity -> sameUnit(mob, entity) && WarfareUnits.carriesBanner(entity)).stream().anyMatch(source -> mob.distanceToSqr(source) <= 256);
        WarfareUnits.aura(mob, banner);
    }
}
