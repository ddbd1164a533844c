/*
 * Keeps one compound per village in the level's saved data named "vco_totem_garrisons", keyed by
 * the decimal string of the totem's packed block position. get loads or creates the store, and
 * village hands out the live child compound, so callers edit it in place and must call setDirty
 * for changes to be written.
 */
package co.ralsaren.totem;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-village garrison persistence keyed by the totem position. */
public final class TotemStore extends SavedData {
    /**
     * save writes this same tag, so edits made through village go straight into the saved data.
     */
    final CompoundTag villages;

    public TotemStore() {
        this(new CompoundTag());
    }

    private TotemStore(CompoundTag villages) {
        this.villages = villages;
    }

    public static TotemStore get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(TotemStore::new,
                (tag, provider) -> new TotemStore(tag.getCompound("Villages")), null), "vco_totem_garrisons");
    }

    public CompoundTag village(long key) {
        String id = Long.toString(key);
        if (!villages.contains(id)) {
            villages.put(id, new CompoundTag());
            setDirty();
        }
        return villages.getCompound(id);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put("Villages", villages);
        return tag;
    }
}
