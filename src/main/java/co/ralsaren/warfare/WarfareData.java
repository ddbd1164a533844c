/*
 * Keeps a world-saved record of patrols and per-player patrol kill credit, stored once on the
 * overworld under the name vco_warfare. Each patrol, keyed by a UUID, tracks the members still
 * alive and the UUIDs that helped kill them. died removes members and, when the last one falls,
 * credits every contributor once. save and load write and read both maps as NBT lists of compound
 * tags.
 */
package co.ralsaren.warfare;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class WarfareData extends SavedData {
    /**
     * Fields are public and are changed in place, so edits made outside died must call setDirty
     * before they are saved.
     */
    public static final class Patrol {
        public UUID leader;
        public final Set<UUID> remaining = new HashSet<>();
        public final Set<UUID> contributors = new HashSet<>();
        /**
         * Set once the patrol has paid out, so later deaths never credit it again.
         */
        public boolean credited;

        Patrol(UUID leader) {
            this.leader = leader;
        }
    }

    public final Map<UUID, Patrol> patrols = new HashMap<>();
    /**
     * Maps a player UUID to the number of patrols that player helped defeat.
     */
    public final Map<UUID, Integer> defeated = new HashMap<>();

    public static WarfareData get(MinecraftServer server) {
        return server.overworld()
                .getDataStorage()
                .computeIfAbsent(
                        new Factory<>(WarfareData::new, WarfareData::load, null), "vco_warfare");
    }

    /**
     * Returns the players to reward for this death. The result is empty when the patrol is
     * unknown, is already credited, or does not list the member, so a repeated death report does
     * nothing. For example, with remaining {A, B}, A dying with assister P yields an empty set; B
     * then dying without an assister adds 1 to P's count and returns {P}.
     */
    public Set<UUID> died(UUID leader, UUID member, UUID assister) {
        Patrol patrol = patrols.get(leader);
        if (patrol == null || patrol.credited || !patrol.remaining.remove(member)) {
            return Set.of();
        }
        if (assister != null) {
            patrol.contributors.add(assister);
        }
        // Marked dirty before the early return, so the removal and the new contributor are saved
        // even when the patrol is not finished.
        setDirty();
        if (!patrol.remaining.isEmpty()) {
            return Set.of();
        }
        patrol.credited = true;
        for (UUID contributor : patrol.contributors) {
            defeated.merge(contributor, 1, Integer::sum);
        }
        // Returns an unmodifiable copy, detached from the contributors set.
        return Set.copyOf(patrol.contributors);
    }

    private static ListTag uuids(Set<UUID> source) {
        ListTag result = new ListTag();
        for (UUID id : source) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("id", id);
            result.add(tag);
        }
        return result;
    }

    private static void readIds(ListTag source, Set<UUID> target) {
        for (Tag entry : source) {
            // The cast relies on load passing lists read with type 10, which only hold compound
            // entries.
            CompoundTag tag = (CompoundTag) entry;
            if (tag.hasUUID("id")) {
                target.add(tag.getUUID("id"));
            }
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag patrolTags = new ListTag();
        patrols.forEach((id, patrol) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", id);
            entry.putUUID("leader", patrol.leader);
            entry.put("remaining", uuids(patrol.remaining));
            entry.put("contributors", uuids(patrol.contributors));
            entry.putBoolean("credited", patrol.credited);
            patrolTags.add(entry);
        });
        tag.put("patrols", patrolTags);
        ListTag playerTags = new ListTag();
        defeated.forEach((id, count) -> {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("id", id);
            entry.putInt("count", count);
            playerTags.add(entry);
        });
        tag.put("players", playerTags);
        return tag;
    }

    public static WarfareData load(CompoundTag tag, HolderLookup.Provider registries) {
        WarfareData data = new WarfareData();
        // 10 is the NBT compound type id; getList returns an empty list when the key is missing or
        // holds another type.
        for (Tag entry : tag.getList("patrols", 10)) {
            CompoundTag saved = (CompoundTag) entry;
            // Entries missing either UUID are skipped instead of failing the whole load.
            if (!saved.hasUUID("id") || !saved.hasUUID("leader")) {
                continue;
            }
            Patrol patrol = new Patrol(saved.getUUID("leader"));
            readIds(saved.getList("remaining", 10), patrol.remaining);
            readIds(saved.getList("contributors", 10), patrol.contributors);
            patrol.credited = saved.getBoolean("credited");
            data.patrols.put(saved.getUUID("id"), patrol);
        }
        for (Tag entry : tag.getList("players", 10)) {
            CompoundTag saved = (CompoundTag) entry;
            if (!saved.hasUUID("id")) {
                continue;
            }
            // Negative stored counts are clamped to 0.
            data.defeated.put(saved.getUUID("id"), Math.max(0, saved.getInt("count")));
        }
        return data;
    }
}
