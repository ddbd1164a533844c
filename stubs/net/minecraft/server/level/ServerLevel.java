// Stand-in for Minecraft (net.minecraft): a flat server level holding and ticking its entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private MobSpawnSettings spawnSettings = MobSpawnSettings.EMPTY;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Map<String, CompoundTag> folder) {
        super(dimension, false, seed);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(folder);
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** The mob spawns of this flat level's biome; a run can change them. */
    public void setSpawnSettings(MobSpawnSettings spawnSettings) {
        this.spawnSettings = spawnSettings;
    }

    /** The potential spawns at a position, as the game asks for them: the biome's list, passed through LevelEvent.PotentialSpawns. */
    public List<MobSpawnSettings.SpawnerData> getMobsAt(MobCategory category, BlockPos pos) {
        LevelEvent.PotentialSpawns event = new LevelEvent.PotentialSpawns(this, category, pos, spawnSettings.getMobs(category));
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? List.of() : event.getSpawnerDataList();
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(server.getDifficulty());
    }

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** One game tick: time moves on, then each entity ticks between its tick events, then each block entity. */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) {
                continue;
            }
            if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                continue;
            }
            entity.tick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }
}
