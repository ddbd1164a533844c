/*
 * Keeps a reputation rank per village in the tag TotemStore returns for the position's packed
 * long, storing the rank's ordinal, and turns a rank into raid tuning values. Ranks run from GOOD
 * to TERRIBLE. A raid is bracketed by begin and finish with the same raid id: begin saves a
 * snapshot of the rank, snapshot reads it while the raid is open, and finish applies the result
 * and clears both raid keys.
 */
package co.ralsaren.totem;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public final class VillageReputation {
    private static final String KEY = "VillageReputation";
    private static final String RAID_ID = "ReputationRaidId";
    private static final String SNAPSHOT = "RaidReputationSnapshot";

    public enum Rank {
        GOOD, NORMAL, MEDIUM, BAD, TERRIBLE;

        /**
         * Ids outside 0-4 fall back to NORMAL instead of throwing.
         */
        public static Rank fromId(int id) {
            return id >= 0 && id < values().length ? values()[id] : NORMAL;
        }

        /**
         * A defended raid moves one step toward GOOD, and GOOD stays GOOD; a lost raid keeps the
         * rank.
         */
        public Rank afterRaid(boolean defended) {
            return defended ? fromId(Math.max(0, ordinal() - 1)) : this;
        }

        /**
         * Negative levels count as zero and the result stops at TERRIBLE: MEDIUM lowered by 5
         * gives min(4, 2 + 5) = 4.
         */
        public Rank lowered(int levels) {
            return fromId(Math.min(values().length - 1, ordinal() + Math.max(0, levels)));
        }
    }

    public static int waveSize(Rank rank, int base) {
        double multiplier = switch (rank) {
            case GOOD -> 0.85;
            case NORMAL -> 1.0;
            case MEDIUM -> 1.1;
            case BAD -> 1.25;
            case TERRIBLE -> 1.4;
        };
        // Rounds, then clamps to 1-14: base 10 at BAD gives 13, and base 12 at TERRIBLE gives 17,
        // which clamps to 14.
        return Math.clamp(Math.round(base * multiplier), 1, 14);
    }

    public static double advancedChance(Rank rank, double base) {
        // Without a positive base no rank bonus applies. bannerChance lacks this check, so its
        // base 0 at TERRIBLE yields 0.13.
        if (base <= 0) return 0;
        double bonus = switch (rank) {
            case GOOD -> -0.08;
            case NORMAL -> 0;
            case MEDIUM -> 0.04;
            case BAD -> 0.09;
            case TERRIBLE -> 0.14;
        };
        return Math.clamp(base + bonus, 0, 0.85);
    }

    public static double bannerChance(Rank rank, double base) {
        double bonus = switch (rank) {
            case GOOD -> -0.05;
            case NORMAL -> 0;
            case MEDIUM -> 0.03;
            case BAD -> 0.08;
            case TERRIBLE -> 0.13;
        };
        return Math.clamp(base + bonus, 0, 0.45);
    }

    public static double commanderHealthBonus(Rank rank) {
        return switch (rank) {
            case MEDIUM -> 0.05;
            case BAD -> 0.10;
            case TERRIBLE -> 0.15;
            default -> 0;
        };
    }

    public static double commanderDamageBonus(Rank rank) {
        return switch (rank) {
            case BAD -> 0.05;
            case TERRIBLE -> 0.10;
            default -> 0;
        };
    }

    private VillageReputation() {}

    public static Rank get(ServerLevel level, BlockPos pos) {
        CompoundTag village = TotemStore.get(level).village(pos.asLong());
        return village.contains(KEY) ? Rank.fromId(village.getInt(KEY)) : Rank.NORMAL;
    }

    public record Change(Rank before, Rank after) {
        public boolean changed() { return before != after; }
    }

    public static Change decrease(ServerLevel level, BlockPos pos, int levels) {
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(pos.asLong());
        Rank before = village.contains(KEY) ? Rank.fromId(village.getInt(KEY)) : Rank.NORMAL;
        Rank after = before.lowered(levels);
        // Writes only when the rank moves, so lowering TERRIBLE leaves the data alone; Change
        // tells callers which case happened.
        if (before != after) {
            village.putInt(KEY, after.ordinal());
            store.setDirty();
        }
        return new Change(before, after);
    }

    public static void begin(ServerLevel level, BlockPos pos, UUID raidId) {
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(pos.asLong());
        // A repeat call for the same raid keeps the first snapshot; a new id replaces both keys.
        if (village.hasUUID(RAID_ID) && raidId.equals(village.getUUID(RAID_ID))) return;
        village.putUUID(RAID_ID, raidId);
        village.putInt(SNAPSHOT, get(level, pos).ordinal());
        store.setDirty();
    }

    public static Rank snapshot(ServerLevel level, BlockPos pos) {
        CompoundTag village = TotemStore.get(level).village(pos.asLong());
        return village.hasUUID(RAID_ID) ? Rank.fromId(village.getInt(SNAPSHOT)) : get(level, pos);
    }

    public static void finish(ServerLevel level, BlockPos pos, UUID raidId, boolean defended) {
        TotemStore store = TotemStore.get(level);
        CompoundTag village = store.village(pos.asLong());
        if (!village.hasUUID(RAID_ID) || !raidId.equals(village.getUUID(RAID_ID))) return;
        // Applies to the current rank, not the snapshot, so a mid-raid decrease carries over:
        // snapshot NORMAL, lowered to MEDIUM, defended, ends NORMAL.
        village.putInt(KEY, get(level, pos).afterRaid(defended).ordinal());
        village.remove(RAID_ID);
        village.remove(SNAPSHOT);
        store.setDirty();
    }
}
