/*
 * Stores one LunarCycle, plus the last night on which an event started, in the overworld's saved
 * data under "vco_lunar_events", so events and per-night limits survive a restart. get creates an
 * empty instance when none is stored. save and load map each field to its own NBT key.
 */
package co.ralsaren.lunar;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class LunarData extends SavedData {
    /**
     * There is one instance per server, because get always reads from the overworld's storage.
     */
    public final LunarCycle cycle = new LunarCycle();
    /** Last night on which an event started, naturally or forced. */
    public long lastStartedNight = Long.MIN_VALUE;

    public static LunarData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(LunarData::new, LunarData::load, null), "vco_lunar_events");
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putString("event", cycle.active.name());
        tag.putLong("lastNight", cycle.lastNight);
        tag.putLong("activeNight", cycle.activeNight);
        tag.putLong("lastStartedNight", lastStartedNight);
        return tag;
    }

    public static LunarData load(CompoundTag tag, HolderLookup.Provider registries) {
        LunarData data = new LunarData();
        // A stored name that matches no constant makes valueOf throw, which leaves active at NONE.
        try { data.cycle.active = LunarCycle.Event.valueOf(tag.getString("event")); } catch (IllegalArgumentException ignored) {}
        // Missing keys fall back to the same MIN_VALUE sentinels as a fresh LunarCycle.
        data.cycle.lastNight = tag.contains("lastNight") ? tag.getLong("lastNight") : Long.MIN_VALUE;
        data.cycle.activeNight = tag.contains("activeNight") ? tag.getLong("activeNight") : Long.MIN_VALUE;
        data.lastStartedNight = tag.contains("lastStartedNight") ? tag.getLong("lastStartedNight") : Long.MIN_VALUE;
        return data;
    }
}
