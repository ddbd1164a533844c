// Stand-in for Minecraft (net.minecraft): the spawn rules of each entity type.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new HashMap<>();

    private SpawnPlacements() {
    }

    /** Stores a type's rule; the loader's RegisterSpawnPlacementsEvent calls it. */
    public static void register(EntityType<?> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
        // A second rule for the same type replaces the first here, whereas the game's register
        // throws IllegalStateException for a type that is registered twice.
        DATA_BY_TYPE.put(type, new Data(placement, heightmap, predicate));
    }

    public static Data get(EntityType<?> type) {
        return DATA_BY_TYPE.get(type);
    }

    /** A type with no rule may spawn anywhere. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || ((SpawnPredicate) data.predicate()).test(type, level, reason, pos, random);
    }

    public record Data(SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPredicate<?> predicate) {
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }
}
