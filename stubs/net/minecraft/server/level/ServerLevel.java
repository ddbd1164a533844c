// Stand-in for Minecraft (net.minecraft): a flat server level holding and ticking its entities.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    /** The village points of interest (beds and bells) in each 16-block section, by packed section position. */
    private final Map<Long, Integer> villageSections = new HashMap<>();
    private MobSpawnSettings spawnSettings = MobSpawnSettings.EMPTY;
    /** The level's folder in the world folder, where its data, entities and blocks are saved. */
    private final Path folder;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path folder) {
        super(dimension, false, seed);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
        this.chunkSource = new ServerChunkCache(this, seed);
    }

    /** Reads the blocks and biome saved in the level's folder, then adds each saved entity, made from its type and loaded. */
    public void load() {
        // One blocks.dat and one entities.dat per level here; the game stores chunks and entities
        // in region files.
        CompoundTag blocks = NbtIo.readCompressed(folder.resolve("blocks.dat"));
        if (blocks != null) {
            loadBlocks(blocks);
        }
        CompoundTag saved = NbtIo.readCompressed(folder.resolve("entities.dat"));
        if (saved != null) {
            for (Tag entry : saved.getList("Entities", Tag.TAG_COMPOUND)) {
                EntityType.create((CompoundTag) entry, this).ifPresent(this::addFreshEntity);
            }
        }
    }

    /** Writes the level's saved data, blocks, biome and entities (players aside) into its folder. */
    public void save() {
        dataStorage.save();
        NbtIo.writeCompressed(saveBlocks(), folder.resolve("blocks.dat"));
        ListTag saved = new ListTag();
        for (Entity entity : entities) {
            CompoundTag tag = new CompoundTag();
            if (entity.save(tag)) {
                saved.add(tag);
            }
        }
        CompoundTag file = new CompoundTag();
        file.put("Entities", saved);
        NbtIo.writeCompressed(file, folder.resolve("entities.dat"));
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public Scoreboard getScoreboard() {
        return server.getScoreboard();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Also keeps count of the beds and bells in each section, which make a village. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (!super.setBlock(pos, state, flags)) {
            return false;
        }
        long section = BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4);
        if (isVillagePoi(old)) {
            villageSections.computeIfPresent(section, (key, count) -> count > 1 ? count - 1 : null);
        }
        if (isVillagePoi(state)) {
            villageSections.merge(section, 1, Integer::sum);
        }
        return true;
    }

    private static boolean isVillagePoi(BlockState state) {
        // Only beds and bells count here; the game's village points also include job-site blocks.
        return state.getBlock() instanceof BedBlock || state.getBlock() instanceof BellBlock;
    }

    /** Whether a bed or bell lies in the position's 16-block section or one next to it. */
    public boolean isVillage(BlockPos pos) {
        int x = pos.getX() >> 4;
        int y = pos.getY() >> 4;
        int z = pos.getZ() >> 4;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (villageSections.containsKey(BlockPos.asLong(x + dx, y + dy, z + dz))) {
                        return true;
                    }
                }
            }
        }
        return false;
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

    /** Adds the entity unless a listener of EntityJoinLevelEvent cancels it. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        // Only the same object counts as already present here; the game also refuses a new entity
        // whose UUID is already in the level.
        if (entity.isRemoved() || entities.contains(entity)) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToLevel();
        return true;
    }

    @Override
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    /** The entity of that id in this level, or null. */
    public Entity getEntity(UUID id) {
        for (Entity entity : entities) {
            if (entity.getUUID().equals(id) && !entity.isRemoved()) {
                return entity;
            }
        }
        return null;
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

    /** One game tick: time moves on, natural spawning, then each entity ticks between its tick events, then each block entity. */
    public void tick() {
        gameTime++;
        dayTime++;
        // The game's tick also runs weather, block and fluid ticks and chunk random ticks, which
        // this stub skips.
        NaturalSpawner.spawnForTick(this);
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
        entities.removeIf(entity -> {
            if (entity.isRemoved()) {
                entity.onRemovedFromLevel();
            }
            return entity.isRemoved();
        });
        tickBlockEntities();
    }
}
