/*
 * Tracks each capture totem's raid in a RaidLedger stored in EndgameData.raids, keyed by dimension
 * id, "|" and packed block position. begin creates the ledger once for a capture started by Bad
 * Omen and records which online players pass EndgameGate at that moment. scan and wave then add
 * capturing-faction capture entities as members, and death records kills in any ledger of the
 * victim's dimension that holds it. end removes the ledger, reports the result to
 * VillageReputation, queues "one_man_army" for a single winner and hands the ledger to
 * EndgameRaidRewards. prune drops ledgers whose loaded totem is gone or no longer capturing.
 */
package co.ralsaren.endgame;

import co.ralsaren.totem.BadOmenReputation;
import co.ralsaren.totem.VillageReputation;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.IVillageCaptureEntity;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RaidEndgame {
    /**
     * death and prune rebuild the position by stripping the dimension prefix and parsing the rest
     * as a long, so this format must stay in step with them.
     */
    private static String key(TotemBlockEntity totem) {
        return totem.getLevel().dimension().location() + "|" + totem.getBlockPos().asLong();
    }

    public static void begin(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() == null
                || !totem.isRaidTriggeredByBadOmen()) return;
        EndgameData data = EndgameData.get(level.getServer());
        // A ledger that already exists is reused, so a repeated begin keeps the first id and
        // eligibility list. Players who join or become ready later are never added to eligible.
        if (!data.raids.containsKey(key(totem))) {
            RaidLedger ledger = new RaidLedger(UUID.randomUUID());
            for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                if (!EndgameGate.ready(player)) continue;
                ledger.eligible.add(player.getUUID());
            }
            data.raids.put(key(totem), ledger);
            data.setDirty();
        }
        BadOmenReputation.beforeRaidSnapshot(totem);
        // The ledger id is passed here and again to VillageReputation.finish in end, so both calls
        // name the same raid.
        VillageReputation.begin(level, totem.getBlockPos(), data.raids.get(key(totem)).id);
        scan(totem);
    }

    /**
     * Adds each living capture entity inside the village area whose faction equals the capturing
     * faction. It does nothing until begin has created a ledger.
     */
    public static void scan(TotemBlockEntity totem) {
        if (!(totem.getLevel() instanceof ServerLevel level) || totem.getCapturingFaction() == null) return;
        EndgameData data = EndgameData.get(level.getServer());
        RaidLedger ledger = data.raids.get(key(totem));
        if (ledger == null) return;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, totem.getVillageArea())) {
            // Players are excluded even if they implement the capture interface.
            if (!(entity instanceof IVillageCaptureEntity) || entity instanceof Player) continue;
            if (!Objects.equals(VampirismAPI.factionRegistry().getFaction(entity), totem.getCapturingFaction())) continue;
            register(data, ledger, entity);
        }
    }

    private static void register(EndgameData data, RaidLedger ledger, Entity entity) {
        // Set.add returns false for a UUID already present, so repeated scans mark the data dirty
        // only when a new member appears.
        if (ledger.members.add(entity.getUUID())) data.setDirty();
    }

    /**
     * Registers capturing-faction capture entities that are absent from the before snapshot.
     * Unlike scan, it searches the whole level and not just the village area.
     */
    public static void wave(Object rawLevel, Set<UUID> before, String key, int wave) {
        if (!(rawLevel instanceof ServerLevel level)) return;

        // Only the text after the last ':' of the caller's key is parsed as a packed BlockPos. A
        // key with no ':' is parsed whole, since lastIndexOf returns -1.
        long posLong = Long.parseLong(key.substring(key.lastIndexOf(':') + 1));
        BlockEntity blockEntity = level.getBlockEntity(BlockPos.of(posLong));
        if (!(blockEntity instanceof TotemBlockEntity totem)) return;

        EndgameData data = EndgameData.get(level.getServer());
        RaidLedger ledger = data.raids.get(key(totem));
        if (ledger == null) return;

        int count = 0;
        for (Entity entity : level.getAllEntities()) {
            if (before.contains(entity.getUUID())) continue;
            if (!(entity instanceof LivingEntity)) continue;
            if (!(entity instanceof IVillageCaptureEntity)) continue;
            if (!Objects.equals(VampirismAPI.factionRegistry().getFaction(entity), totem.getCapturingFaction())) continue;

            register(data, ledger, entity);
            count++;
        }

        // A count of 0 or an out-of-order wave number invalidates the ledger, so each wave must
        // bring at least one new faction entity. The scan that follows picks up any others in the
        // area.
        ledger.wave(wave, count);
        scan(totem);
        data.setDirty();
    }

    public static void death(LivingEntity dead, UUID killer) {
        if (!(dead.level() instanceof ServerLevel level)) return;
        EndgameData data = EndgameData.get(level.getServer());
        String prefix = level.dimension().location() + "|";
        // The victim may belong to any raid, so every ledger whose key starts with this
        // dimension's prefix is checked.
        for (Map.Entry<String, RaidLedger> entry : new ArrayList<>(data.raids.entrySet())) {
            if (!entry.getKey().startsWith(prefix)) continue;
            long posLong = Long.parseLong(entry.getKey().substring(prefix.length()));
            BlockPos pos = BlockPos.of(posLong);
            // Shifting by 4 turns block coordinates into chunk coordinates: x = 33 gives chunk 2
            // and x = -1 gives chunk -1. The rescan lets a victim that entered the area just
            // before dying become a member before the check below.
            if (level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity instanceof TotemBlockEntity totem) scan(totem);
            }
            RaidLedger ledger = entry.getValue();
            // Non-members are skipped here, so RaidLedger.death never sees them from this path.
            if (!ledger.members.contains(dead.getUUID())) continue;
            ledger.death(dead.getUUID(), killer);
            data.setDirty();
        }
    }

    public static void prune(MinecraftServer server) {
        EndgameData data = EndgameData.get(server);
        for (ServerLevel level : server.getAllLevels()) {
            String prefix = level.dimension().location() + "|";
            for (String key : new ArrayList<>(data.raids.keySet())) {
                if (!key.startsWith(prefix)) continue;
                long posLong = Long.parseLong(key.substring(prefix.length()));
                BlockPos pos = BlockPos.of(posLong);
                // Ledgers whose chunk is not loaded, or whose dimension is missing from
                // getAllLevels, are kept.
                if (!level.getChunkSource().hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) continue;
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (!(blockEntity instanceof TotemBlockEntity totem) || totem.getCapturingFaction() == null) {
                    data.raids.remove(key);
                    data.setDirty();
                }
            }
        }
    }

    public static void end(TotemBlockEntity totem, boolean win) {
        if (!(totem.getLevel() instanceof ServerLevel level)) return;

        // Deaths are flushed and the area rescanned before the ledger is removed, because
        // afterwards death and scan can no longer update it.
        EndgameEvents.flushDeaths();
        scan(totem);

        EndgameData data = EndgameData.get(level.getServer());
        RaidLedger ledger = data.raids.remove(key(totem));
        if (ledger == null) return;

        VillageReputation.finish(level, totem.getBlockPos(), ledger.id, win);

        // The winner is only consulted on a win. A loss still reaches VillageReputation and the
        // rewards.
        UUID winner = win ? ledger.winner() : null;
        if (winner != null) data.queue(winner, "one_man_army");

        data.setDirty();

        EndgameRaidRewards.record(totem, ledger, win);

    }
}
