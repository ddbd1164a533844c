// Stand-in for Minecraft (net.minecraft): natural spawning: at night, monsters of the level's spawn list come in groups near the players, under a cap.
package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.event.EventHooks;

public final class NaturalSpawner {
    /** The game's monster cap with all the chunks around one player loaded. */
    public static final int MONSTER_CAP = 70;
    /** Spawns come no nearer to a player than 24 blocks and no farther than 128. */
    private static final int MIN_DISTANCE = 24;
    private static final int MAX_DISTANCE = 128;
    /** The members of a group stand within this many blocks of its spot. */
    private static final int GROUP_SPREAD = 5;

    private NaturalSpawner() {
    }

    /**
     * One tick's spawning: at night and not in peaceful, while fewer monsters that may despawn than
     * the cap are near a player, one group at a surface spot 24 to 128 blocks from that player:
     * an entry of the spawn list at the spot, picked by weight, of a size between its least and
     * most, each member where its spawn rules let it.
     */
    public static void spawnForTick(ServerLevel level) {
        List<ServerPlayer> players = level.players();
        if (level.isDay() || level.getDifficulty() == Difficulty.PEACEFUL || players.isEmpty()) {
            return;
        }
        ServerPlayer player = players.get(level.random.nextInt(players.size()));
        int monsters = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(MAX_DISTANCE),
                mob -> mob.getType().getCategory() == MobCategory.MONSTER && !mob.isPersistenceRequired()).size();
        BlockPos spot = surface(level, player.blockPosition(), MAX_DISTANCE);
        double distance = Math.sqrt(player.distanceToSqr(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5));
        MobSpawnSettings.SpawnerData data = pick(level, level.getMobsAt(MobCategory.MONSTER, spot));
        if (monsters >= MONSTER_CAP || distance < MIN_DISTANCE || distance > MAX_DISTANCE || data == null) {
            return;
        }
        int size = data.minCount + level.random.nextInt(data.maxCount - data.minCount + 1);
        for (int i = 0; i < size && monsters < MONSTER_CAP; i++) {
            BlockPos pos = surface(level, spot, GROUP_SPREAD);
            if (!SpawnPlacements.checkSpawnRules(data.type, level, MobSpawnType.NATURAL, pos, level.random)
                    || !(data.type.create(level) instanceof Mob mob)) {
                continue;
            }
            mob.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360F, 0F);
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
            if (level.addFreshEntity(mob)) {
                monsters++;
            }
        }
    }

    /** The surface at a random column within the distance of the position on each axis. */
    private static BlockPos surface(ServerLevel level, BlockPos around, int distance) {
        BlockPos column = around.offset(level.random.nextInt(2 * distance + 1) - distance, 0, level.random.nextInt(2 * distance + 1) - distance);
        return level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, column);
    }

    /** An entry picked by weight, or null from an empty list. */
    private static MobSpawnSettings.SpawnerData pick(ServerLevel level, List<MobSpawnSettings.SpawnerData> spawns) {
        int total = spawns.stream().mapToInt(data -> data.getWeight().asInt()).sum();
        int roll = total > 0 ? level.random.nextInt(total) : 0;
        for (MobSpawnSettings.SpawnerData data : spawns) {
            roll -= data.getWeight().asInt();
            if (roll < 0) {
                return data;
            }
        }
        return null;
    }
}
