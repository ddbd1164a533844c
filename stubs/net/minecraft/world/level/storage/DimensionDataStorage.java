// Stand-in for Minecraft (net.minecraft): a level's saved data, read from and written to its world folder.
package net.minecraft.world.level.storage;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /** The level's data folder, a file "<name>.dat" for each data. */
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The loaded data of that name, read from the folder, or new when the folder has none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag file = NbtIo.readCompressed(folder.resolve(name + ".dat"));
            // The factory's data fix type is ignored here; the game first updates older saved data
            // with it.
            data = file == null ? factory.constructor().get() : factory.deserializer().apply(file.getCompound("data").copy(), REGISTRIES);
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes each dirty data to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), REGISTRIES));
                NbtIo.writeCompressed(file, folder.resolve(name + ".dat"));
                data.setDirty(false);
            }
        });
    }
}
