/*
 * Every 40 ticks, moves a living raid-defender mob according to the order stored for its home
 * totem, as long as it has no live target and shares the totem's faction. DEFEND_VILLAGE stops
 * movement, FOLLOW_LORD follows the nearest eligible Lord within 32 blocks of the totem, and any
 * other order walks back to the totem. A flag in the mob's tag records that this code started
 * navigation, so only that movement is stopped. The Lord chosen for each totem is cached per level
 * for 100 game ticks.
 */
package co.ralsaren.totem;

import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Moves village defenders according to the order set for their totem. */
public final class DefenderOrderAI {
    /**
     * Set while a moveTo issued here is in progress; clearMovement stops navigation only while it
     * is set.
     */
    private static final String MOVING = "vco_order_moving";
    /**
     * Per level, keyed by the totem's packed position; weak keys release the data when a level
     * object is dropped.
     */
    private static final Map<ServerLevel, Map<Long, LordCache>> LORDS = new WeakHashMap<>();

    private record LordCache(long expiresAt, UUID playerId) {}

    private DefenderOrderAI() {}

    public static void tick(final Entity entity) {
        if (!(entity instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)
                || mob.tickCount % 40 != 0 || !mob.isAlive()) return;
        CompoundTag tag = WarfareFactions.tag(mob);
        if (!tag.getBoolean("vco_raid_defender") || !tag.contains("vco_totem_home")) return;
        BlockPos home = BlockPos.of(tag.getLong("vco_totem_home"));
        if (!level.hasChunkAt(home) || !(level.getBlockEntity(home) instanceof TotemBlockEntity totem)
                || WarfareFactions.faction(mob) != WarfareFactions.faction(totem.getControllingFaction())) return;
        // A live target leaves the mob to its combat AI.
        if (mob.getTarget() != null && mob.getTarget().isAlive()) return;

        DefenderOrders.Order order = DefenderOrders.get(level, home);
        if (order == DefenderOrders.Order.DEFEND_VILLAGE) {
            clearMovement(mob, tag);
            return;
        }
        if (order == DefenderOrders.Order.FOLLOW_LORD) {
            ServerPlayer lord = findLord(level, home, WarfareFactions.faction(mob));
            if (lord == null) {
                // No eligible Lord nearby: release any previous movement.
                clearMovement(mob, tag);
                return;
            }
            follow(mob, tag, lord.getX(), lord.getY(), lord.getZ(), 6.0, 10.0);
            return;
        }
        // The remaining order, DEFEND_TOTEM: aims at the block center, stops within 6 blocks and
        // starts walking past 12.
        follow(mob, tag, home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5, 6.0, 12.0);
    }

    private static void clearMovement(final Mob mob, final CompoundTag tag) {
        if (tag.getBoolean(MOVING)) {
            mob.getNavigation().stop();
            tag.remove(MOVING);
        }
    }

    /**
     * Distances are compared squared. With near 6 and far 10, a mob at 8 blocks that is not moving
     * stays put; once moving, it keeps re-issuing moveTo until within 6. If moveTo fails, the flag
     * is left as it was.
     */
    private static void follow(final Mob mob, final CompoundTag tag, final double x, final double y,
            final double z, final double near, final double far) {
        double distance = mob.distanceToSqr(x, y, z);
        if (distance <= near * near) {
            clearMovement(mob, tag);
        } else if ((distance > far * far || tag.getBoolean(MOVING))
                && mob.getNavigation().moveTo(x, y, z, 1.0)) {
            tag.putBoolean(MOVING, true);
        }
    }

    /**
     * A cached choice, including "nobody", is reused until its expiry; the returned player is
     * re-validated on every call.
     */
    private static ServerPlayer findLord(final ServerLevel level, final BlockPos home, final int faction) {
        Map<Long, LordCache> perVillage = LORDS.computeIfAbsent(level, ignored -> new HashMap<>());
        long key = home.asLong();
        long now = level.getGameTime();
        LordCache cached = perVillage.get(key);
        if (cached == null || cached.expiresAt() <= now) {
            ServerPlayer chosen = null;
            double closest = Double.MAX_VALUE;
            for (ServerPlayer player : level.players()) {
                double distance = player.distanceToSqr(
                        home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5);
                // 1024 is 32 blocks squared; the strict "distance >= closest" keeps the first
                // player found on ties.
                if (!player.isAlive() || distance >= closest || distance > 1024.0 || !eligible(player, faction)) continue;
                chosen = player;
                closest = distance;
            }
            // Expires 100 game ticks from now; a null id is cached too, so a village with no Lord
            // is not rescanned every call.
            cached = new LordCache(now + 100, chosen == null ? null : chosen.getUUID());
            perVillage.put(key, cached);
        }
        ServerPlayer player = cached.playerId() == null ? null
                : level.getServer().getPlayerList().getPlayer(cached.playerId());
        // Rejects a cached Lord who left the level, died, lost eligibility or moved beyond 32
        // blocks.
        return player != null && player.level() == level && player.isAlive()
                && eligible(player, faction)
                && player.distanceToSqr(home.getX() + 0.5, home.getY() + 0.5, home.getZ() + 0.5) <= 1024.0
                ? player : null;
    }

    /**
     * A negative faction never matches; the player must hold a positive lord level while their
     * current faction equals their lord faction.
     */
    private static boolean eligible(final ServerPlayer player, final int faction) {
        FactionPlayerHandler handler = FactionPlayerHandler.get(player);
        return faction >= 0 && WarfareFactions.faction(player) == faction
                && handler.getLordLevel() > 0
                && handler.getCurrentFaction() == handler.getLordFaction();
    }
}
