// Stand-in for NeoForge: events about a level.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    /**
     * Returns a Level, whereas NeoForge's LevelEvent holds and returns a LevelAccessor, so code
     * that calls Level-only methods on it compiles here but not against NeoForge.
     */
    public Level getLevel() {
        return level;
    }

    /** Posted when the game asks what may spawn at a position; listeners change the list. */
    public static class PotentialSpawns extends LevelEvent implements ICancellableEvent {
        private final MobCategory category;
        private final BlockPos pos;
        private final List<MobSpawnSettings.SpawnerData> list;

        public PotentialSpawns(Level level, MobCategory category, BlockPos pos, List<MobSpawnSettings.SpawnerData> oldList) {
            super(level);
            this.category = category;
            this.pos = pos;
            this.list = new ArrayList<>(oldList);
        }

        public MobCategory getMobCategory() {
            return category;
        }

        public BlockPos getPos() {
            return pos;
        }

        public List<MobSpawnSettings.SpawnerData> getSpawnerDataList() {
            return Collections.unmodifiableList(list);
        }

        public void addSpawnerData(MobSpawnSettings.SpawnerData data) {
            list.add(data);
        }

        public boolean removeSpawnerData(MobSpawnSettings.SpawnerData data) {
            return list.remove(data);
        }
    }
}
