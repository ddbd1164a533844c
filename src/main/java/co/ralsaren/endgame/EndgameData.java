/*
 * World-level saved data, stored in the overworld's data storage under "vco_endgame". It holds
 * raid ledgers keyed by string and, for each player, advancement ids still waiting to be granted.
 * save flattens both maps into NBT lists, and load rebuilds them.
 */
package co.ralsaren.endgame;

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

public final class EndgameData extends SavedData {
    /**
     * Keyed by a string that save writes into each ledger's own tag as "key".
     */
    public final Map<String, RaidLedger> raids = new HashMap<>();
    /**
     * A Set per player, so queuing the same id twice stores it once.
     */
    public final Map<UUID, Set<String>> pending = new HashMap<>();

    public static EndgameData get(MinecraftServer server) {
        // Loads the stored data if it exists and otherwise creates an empty instance. The third
        // Factory argument, the data-fix type, is null.
        return server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(EndgameData::new, EndgameData::load, null), "vco_endgame");
    }

    /**
     * setDirty is what makes the storage write the change on its next save.
     */
    public void queue(UUID player, String advancement) { pending.computeIfAbsent(player, k -> new HashSet<>()).add(advancement); setDirty(); }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag rootRaids = new ListTag();
        raids.forEach((key, ledger) -> { CompoundTag c = ledger.save(); c.putString("key", key); rootRaids.add(c); });
        tag.put("raids", rootRaids);

        ListTag rootPending = new ListTag();
        // Writes one compound per player and id pair; a player with two queued ids produces two
        // entries.
        pending.forEach((player, ids) -> ids.forEach(id -> { CompoundTag c = new CompoundTag(); c.putUUID("player", player); c.putString("id", id); rootPending.add(c); }));
        tag.put("pending", rootPending);
        return tag;
    }

    public static EndgameData load(CompoundTag tag, HolderLookup.Provider provider) {
        EndgameData data = new EndgameData();
        // getList returns an empty list when the key is absent, so older or empty saves load with
        // empty maps.
        for (Tag found : tag.getList("raids", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) found;
            data.raids.put(c.getString("key"), RaidLedger.load(c));
        }
        for (Tag found : tag.getList("pending", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) found;
            // Going through queue regroups the pairs into per-player sets, and it also marks the
            // freshly loaded data dirty.
            data.queue(c.getUUID("player"), c.getString("id"));
        }
        return data;
    }
}
