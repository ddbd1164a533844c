/*
 * Runs the villager lycanthropy cycle on the server. Capturing a totem tops its area up to three
 * ordinary villagers and infects each one: they get a due time 600 ticks ahead and the
 * LUPUS_SANGUINEM effect. A post-tick handler turns an infected villager into a
 * LycanthropeVillager once due passes, or drops the infection if 1200 or more ticks have gone by.
 * The lycan later becomes a plain villager again through restore, or a persistent werewolf through
 * provoke. Villager-to-villager swaps copy saved state with copyVillager, and every swap goes
 * through replace.
 */
package co.ralsaren.lycan;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.werewolves.api.entities.werewolf.IVillagerTransformable;
import de.teamlapen.werewolves.core.ModEffects;
import de.teamlapen.werewolves.core.ModEntities;
import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class Lycanthropy {
    /**
     * Key in the WarfareFactions tag holding the turn time; its presence alone makes infect skip a
     * villager as already infected.
     */
    public static final String INFECTION = "vco_lycan_infection_until";
    /**
     * UUIDs of entities currently being replaced; a nested replace of the same entity returns
     * false, and finally always clears the entry.
     */
    private static final Set<UUID> CONVERTING = new HashSet<>();

    public static boolean ordinary(Entity entity) {
        // Requires the exact vanilla villager type, so villager subclasses registered under their
        // own entity type are excluded.
        return entity instanceof Villager && entity.getType() == EntityType.VILLAGER && entity.isAlive();
    }

    public static void captured(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level)) return;
        AABB area = totem.getVillageArea();
        // Copied into a mutable list because newly spawned villagers are appended to it.
        List<Villager> captives = new ArrayList<>(level.getEntitiesOfClass(Villager.class, area, Lycanthropy::ordinary));
        // Top the village up to at least three villagers before infecting them all
        int missing = Math.max(0, 3 - captives.size());
        for (int i = 0; i < missing; i++) {
            Villager captive = EntityType.VILLAGER.create(level);
            if (captive == null) break;
            // A villager that finds no spot is skipped, not retried, so fewer than three may end
            // up infected.
            if (!place(level, captive, area, totem.getBlockPos(), i)) continue;
            EventHooks.finalizeMobSpawn(captive, level, level.getCurrentDifficultyAt(captive.blockPosition()), MobSpawnType.EVENT, null);
            // Added to the list only if the level accepted the spawn, so infect never sees an
            // unspawned entity.
            if (level.addFreshEntity(captive)) captives.add(captive);
        }
        for (Villager captive : captives) infect(captive);
    }

    private static boolean place(ServerLevel level, Villager villager, AABB area, BlockPos center, int offset) {
        // Scans rings of radius 1 to 16 around the totem at 16 angles each, 22.5 degrees apart,
        // trying both the totem's height and the surface height. It returns at the first spot
        // inside the area with a sturdy floor, no fluid and no collision.
        for (int radius = 1; radius <= 16; radius++) {
            for (int step = 0; step < 16; step++) {
                // offset * 5 rotates the starting angle by 5 steps per spawn; offset 1 starts at
                // 5π/8 instead of 0, so successive villagers begin searching in different
                // directions.
                double angle = (step + offset * 5) * Math.PI / 8;
                int x = center.getX() + (int) Math.round(radius * Math.cos(angle));
                int z = center.getZ() + (int) Math.round(radius * Math.sin(angle));
                for (int y : new int[]{center.getY(), level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)}) {
                    BlockPos feet = new BlockPos(x, y, z);
                    if (!area.contains(x + .5, y + .1, z + .5)) continue;
                    if (level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP) && level.getFluidState(feet).isEmpty()) {
                        villager.moveTo(x + .5, y, z + .5, level.random.nextFloat() * 360, 0);
                        // moveTo updates the bounding box, so these checks test the candidate
                        // position; on failure the villager stays at the last spot tried.
                        if (level.noCollision(villager) && !level.containsAnyLiquid(villager.getBoundingBox())) return true;
                    }
                }
            }
        }
        return false;
    }

    public static void suppressNativeTransformation(Villager villager) {
        ((IVillagerTransformable) villager).setWerewolfFaction(false);
    }

    public static void infect(Villager villager) {
        // Rejects non-ordinary villagers, the client side, and villagers already carrying
        // INFECTION, so a repeated capture never resets the timer.
        if (!ordinary(villager) || !(villager.level() instanceof ServerLevel level) || WarfareFactions.tag(villager).contains(INFECTION)) return;
        suppressNativeTransformation(villager);
        // The due time and the effect both last 600 ticks, so the effect ends as the turn falls
        // due.
        WarfareFactions.tag(villager).putLong(INFECTION, level.getGameTime() + 600);
        villager.addEffect(new MobEffectInstance(ModEffects.LUPUS_SANGUINEM, 600, 0, false, true, true));
    }

    @SubscribeEvent
    public static void tick(EntityTickEvent.Post event) {
        LycanWolfRecovery.tick(event);
        LycanManualAndTimerFix.manual(event);
        // The two delegated handlers run first and see every entity; only ordinary server-side
        // villagers get past this point.
        if (!(event.getEntity() instanceof Villager villager) || !ordinary(villager) || !(villager.level() instanceof ServerLevel level)) return;
        CompoundTag data = WarfareFactions.tag(villager);
        LycanManualAndTimerFix.freezeInfection(villager, data, level);
        if (!data.contains(INFECTION)) return;
        long due = data.getLong(INFECTION);
        long now = level.getGameTime();
        if (now < due) return;
        // A villager turns only within [due, due + 1200). With due 5000 it turns at any tick from
        // 5000 to 6199; from 6200 on, the infection is dropped instead.
        if (now >= due + 1200) {
            data.remove(INFECTION);
            villager.removeEffect(ModEffects.LUPUS_SANGUINEM);
            return;
        }
        LycanthropeVillager lycan = LycanRegistry.TYPE.create(level);
        // If creation fails, the infection stays, and the next tick retries.
        if (lycan == null) return;
        copyVillager(villager, lycan);
        // The lycan reverts at due + 1200, the same instant the turning window closes, replacing
        // the constructor's default.
        lycan.returnAt(due + 1200);
        replace(villager, lycan);
    }

    private static void copyVillager(Villager villager, Villager fresh) {
        CompoundTag data = new CompoundTag();
        // Carries the old entity's full saved state, such as trades and name, onto fresh.
        villager.saveWithoutId(data);
        // UUID and id are stripped so the copy gets its own identity and type; the stale return
        // time and last-tick marks are stripped so the successor does not inherit them.
        data.remove("UUID");
        data.remove("id");
        data.remove("vco_lycan_return_at");
        fresh.load(data);
        WarfareFactions.tag(fresh).remove("vco_lycan_infection_last_tick");
        WarfareFactions.tag(fresh).remove("vco_lycan_stage_last_tick");
        suppressNativeTransformation(fresh);
        // Clearing infection state keeps a restored villager from being treated as infected again
        // by tick.
        WarfareFactions.tag(fresh).remove(INFECTION);
        fresh.removeEffect(ModEffects.LUPUS_SANGUINEM);
    }

    public static void restore(LycanthropeVillager lycan) {
        if (!(lycan.level() instanceof ServerLevel level)) return;
        Villager villager = EntityType.VILLAGER.create(level);
        if (villager == null) return;
        copyVillager(lycan, villager);
        replace(lycan, villager);
    }

    /**
     * Swaps the lycan for a persistent Survivalist werewolf with the same position, rotation and
     * name; returns true only if the swap went through.
     */
    public static boolean provoke(LycanthropeVillager lycan, Player aggressor) {
        if (!(lycan.level() instanceof ServerLevel level)) return false;
        BasicWerewolfEntity.Survivalist wolf = ModEntities.WEREWOLF_SURVIVALIST.get().create(level);
        if (wolf == null) return false;
        wolf.moveTo(lycan.getX(), lycan.getY(), lycan.getZ(), lycan.getYRot(), lycan.getXRot());
        EventHooks.finalizeMobSpawn(wolf, level, level.getCurrentDifficultyAt(wolf.blockPosition()), MobSpawnType.CONVERSION, null);
        wolf.setCustomName(lycan.getCustomName());
        wolf.setCustomNameVisible(lycan.isCustomNameVisible());
        wolf.setPersistenceRequired();
        LycanWolfRecovery.mark(lycan, wolf);
        // An aggressor whose faction value is 2 is left untargeted.
        if (WarfareFactions.faction(aggressor) != 2) {
            wolf.setTarget(aggressor);
            wolf.setLastHurtByMob(aggressor);
        }
        return replace(lycan, wolf);
    }

    private static boolean replace(Villager replaced, Mob successor) {
        // Fails on the client, for a dead entity, or for one already being replaced.
        if (!(replaced.level() instanceof ServerLevel level) || !replaced.isAlive() || !CONVERTING.add(replaced.getUUID())) return false;
        try {
            // Any open trade screen is closed before the villager vanishes.
            if (replaced.getTradingPlayer() instanceof ServerPlayer player) player.closeContainer();
            replaced.setTradingPlayer(null);
            // If the successor is not added, the original stays alive and false is returned.
            if (!level.addFreshEntity(successor)) return false;
            replaced.discard();
            return true;
        } finally {
            CONVERTING.remove(replaced.getUUID());
        }
    }

    @SubscribeEvent
    public static void manualInfectionPre(EntityTickEvent.Pre event) {
        LycanTakeoverFix.manualPre(event);
    }

}
