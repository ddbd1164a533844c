// Stand-in for Minecraft (net.minecraft): a small flat dimension: its time, random source, blocks (solid ground up to y 63 unless set), heightmaps, biomes (its own, and the boxes /fillbiome set) and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    /** The top of the flat ground: every block from the bottom of the world up to this height is solid unless set. */
    public static final int GROUND_TOP = 63;

    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    public final boolean isClientSide;
    protected long gameTime;
    protected long dayTime;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** The highest y set in each column (packed x, z), where the heightmaps start looking down. */
    private final Map<Long, Integer> highestSet = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final RegistryAccess registryAccess = new RegistryAccess.ImmutableRegistryAccess(List.of());
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final Scoreboard scoreboard = new Scoreboard();
    private Holder<Biome> biome = new Holder.Reference<>(Biomes.PLAINS, new Biome());
    /** The boxes /fillbiome set, in 4x4x4 biome cells (min x, y, z, max x, y, z), the last one on top. */
    private final List<BiomeFill> biomeFills = new ArrayList<>();

    private record BiomeFill(int[] cells, Holder<Biome> biome) {
    }
    private final Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Day is the first 13000 ticks of each 24000-tick day. */
    public boolean isDay() {
        // Minecraft judges day by how dark the sky is, which rain and thunder also change; here
        // only the time counts.
        return Math.floorMod(dayTime, 24000L) < 13000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public abstract boolean addFreshEntity(Entity entity);

    /** The level's entities; the server level keeps them. */
    public List<Entity> getAllEntities() {
        return List.of();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        // Spectators are found too; Minecraft's two-argument form leaves them out.
        return getEntitiesOfClass(type, area, entity -> true);
    }

    /** The entities of the class, not removed, whose boxes meet the area and that pass the filter. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** The nearest living player within the distance of the entity (any distance when negative), or null. */
    public Player getNearestPlayer(Entity entity, double distance) {
        // Spectators count as nearest here; Minecraft's form without a filter leaves them out.
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, player -> true);
    }

    /** The nearest living player within the distance of the point (any distance when negative) that passes the filter, or null. */
    public Player getNearestPlayer(double x, double y, double z, double distance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity other : getAllEntities()) {
            if (other instanceof Player player && !player.isRemoved() && player.isAlive() && filter.test(player)) {
                double distanceSqr = player.distanceToSqr(x, y, z);
                if (distanceSqr < best) {
                    best = distanceSqr;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    /**
     * Fixed at -64 here, and the top at 320; Minecraft takes both from the level's dimension type.
     */
    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    @Override
    public int getMaxBuildHeight() {
        return 320;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** The block set there, else the flat ground (solid up to GROUND_TOP, air above). */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return pos.getY() >= getMinBuildHeight() && pos.getY() <= GROUND_TOP ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Puts the state at the position (not outside the build height); a block entity there that the new block does
     * not keep is removed, and a block with a block entity gets a new one. False when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour updates or client notices follow, unlike Minecraft,
        // which acts on them.
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (old == state) {
            return false;
        }
        blocks.put(key, state);
        highestSet.merge(BlockPos.asLong(key.getX(), 0, key.getZ()), key.getY(), Math::max);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity previous = blockEntities.remove(key);
            if (previous != null) {
                previous.setRemoved();
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity blockEntity = entityBlock.newBlockEntity(key, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            }
        }
        return true;
    }

    /** Tells the clients watching the position about the change; there are none here to tell. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** The height just above the highest block of the column that the heightmap counts. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = Math.max(GROUND_TOP, highestSet.getOrDefault(BlockPos.asLong(x, 0, z), getMinBuildHeight()));
        for (int y = Math.min(top, getMaxBuildHeight() - 1); y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) {
                return y + 1;
            }
        }
        return getMinBuildHeight();
    }

    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    /** The biome of the last /fillbiome box that holds the position, else the level's own biome. */
    public Holder<Biome> getBiome(BlockPos pos) {
        int[] cell = {pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2};
        for (BiomeFill fill : biomeFills.reversed()) {
            if (cell[0] >= fill.cells()[0] && cell[1] >= fill.cells()[1] && cell[2] >= fill.cells()[2]
                    && cell[0] <= fill.cells()[3] && cell[1] <= fill.cells()[4] && cell[2] <= fill.cells()[5]) {
                return fill.biome();
            }
        }
        return biome;
    }

    /** Makes the whole level that biome. */
    public void setBiome(ResourceKey<Biome> key) {
        this.biome = new Holder.Reference<>(key, new Biome());
        biomeFills.clear();
    }

    /** Makes the biome cells of the box between the two positions that biome, as /fillbiome does. */
    public void fillBiome(BlockPos from, BlockPos to, ResourceKey<Biome> key) {
        biomeFills.add(new BiomeFill(new int[] {Math.min(from.getX(), to.getX()) >> 2, Math.min(from.getY(), to.getY()) >> 2,
                Math.min(from.getZ(), to.getZ()) >> 2, Math.max(from.getX(), to.getX()) >> 2, Math.max(from.getY(), to.getY()) >> 2,
                Math.max(from.getZ(), to.getZ()) >> 2}, new Holder.Reference<>(key, new Biome())));
    }

    /** The blocks set (with their block entities' data) and the biomes, as the level's chunks keep them. */
    public CompoundTag saveBlocks() {
        ListTag saved = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag block = new CompoundTag();
            block.putIntArray("pos", new int[] {pos.getX(), pos.getY(), pos.getZ()});
            block.putString("block", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            BlockEntity blockEntity = blockEntities.get(pos);
            if (blockEntity != null) {
                block.put("block_entity", blockEntity.saveWithoutMetadata(registryAccess()));
            }
            saved.add(block);
        });
        CompoundTag tag = new CompoundTag();
        tag.put("blocks", saved);
        tag.putString("biome", biome.unwrapKey().orElseThrow().location().toString());
        ListTag fills = new ListTag();
        for (BiomeFill fill : biomeFills) {
            CompoundTag box = new CompoundTag();
            box.putIntArray("cells", fill.cells());
            box.putString("biome", fill.biome().unwrapKey().orElseThrow().location().toString());
            fills.add(box);
        }
        tag.put("biome_fills", fills);
        return tag;
    }

    /** Sets the saved blocks, their block entities loading their data, and the biomes. */
    public void loadBlocks(CompoundTag tag) {
        for (Tag entry : tag.getList("blocks", Tag.TAG_COMPOUND)) {
            CompoundTag block = (CompoundTag) entry;
            int[] pos = block.getIntArray("pos");
            BlockPos at = new BlockPos(pos[0], pos[1], pos[2]);
            setBlock(at, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(block.getString("block"))).defaultBlockState(), 3);
            if (block.contains("block_entity") && getBlockEntity(at) != null) {
                getBlockEntity(at).loadWithComponents(block.getCompound("block_entity"), registryAccess());
            }
        }
        if (tag.contains("biome")) {
            setBiome(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(tag.getString("biome"))));
        }
        for (Tag entry : tag.getList("biome_fills", Tag.TAG_COMPOUND)) {
            CompoundTag fill = (CompoundTag) entry;
            biomeFills.add(new BiomeFill(fill.getIntArray("cells"),
                    new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(fill.getString("biome"))), new Biome())));
        }
    }

    /** Every chunk inside the world border is there: the flat world needs no loading. */
    public boolean hasChunkAt(BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    public boolean hasChunksAt(BlockPos from, BlockPos to) {
        return hasChunkAt(from) && hasChunkAt(to) && hasChunkAt(new BlockPos(from.getX(), 0, to.getZ())) && hasChunkAt(new BlockPos(to.getX(), 0, from.getZ()));
    }

    /** Whether a block within the box holds a fluid. */
    public boolean containsAnyLiquid(AABB box) {
        for (BlockPos pos : blocksIn(box)) {
            if (!getFluidState(pos).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Whether the entity's box is clear of blocks it would collide with. */
    public boolean noCollision(Entity entity) {
        // Any block with a non-empty shape in a touched cell blocks; Minecraft tests whether the
        // shape meets the box and also counts entities and the world border.
        for (BlockPos pos : blocksIn(entity.getBoundingBox())) {
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static List<BlockPos> blocksIn(AABB box) {
        List<BlockPos> positions = new ArrayList<>();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    positions.add(new BlockPos(x, y, z));
                }
            }
        }
        return positions;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    /** The difficulty the level was told (normal on the client); the server level reads the server's. */
    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * Only the difficulty goes in; Minecraft also weighs the time, the chunk's inhabited time and
     * the moon.
     */
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty());
    }

    /** The built-in registries; the server level gives the server's. */
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    /** This level's copy of the scoreboard; the server level gives the server's. */
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** The server running this level, or null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    /** Plays the sound at the block's centre; the level keeps what was played, newest last. */
    public void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(player, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch));
    }

    public List<PlayedSound> getPlayedSounds() {
        return playedSounds;
    }

    /** A sound played in the level: by whom (null for none), where, what and how loud. */
    public record PlayedSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** Every block entity in the level. */
    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    /** Puts the block entity at its position, replacing (and removing) the one there. */
    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        BlockEntity previous = blockEntities.put(blockEntity.getBlockPos(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
    }

    /** Each block entity still in place ticks once. */
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (!blockEntity.isRemoved()) {
                blockEntity.serverTick();
            }
        }
    }
}
