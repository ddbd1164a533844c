// Stand-in for Vampirism's library (de.teamlapen.lib): a spawner that spawns batches of one entity type near a block, with a daily limit.
package de.teamlapen.lib.lib.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class SimpleSpawnerLogic<T extends Entity> {
    private static final long DAY_LENGTH = 24000L;
    private static final int SPAWN_RANGE = 4;
    private static final int MIN_SPAWN_DELAY = 200;
    private static final int MAX_SPAWN_DELAY = 800;

    private EntityType<? extends T> entityType;
    /** Entities spawned a batch, at most. */
    private int spawnCount = 1;
    /** No batch spawns past this many entities of the type near the spawner. */
    private int maxNearbyEntities = 2;
    private int dailyLimit = Integer.MAX_VALUE;
    private int spawnedToday;
    /** Whether the spawner may spawn today: today's count is below the daily limit. */
    private boolean flag = true;
    private long day = Long.MIN_VALUE;
    private int spawnDelay = 20;

    public SimpleSpawnerLogic(EntityType<? extends T> entityType) {
        this.entityType = entityType;
    }

    public EntityType<? extends T> getEntityType() {
        return entityType;
    }

    public SimpleSpawnerLogic<T> setEntityType(EntityType<? extends T> entityType) {
        this.entityType = entityType;
        return this;
    }

    public SimpleSpawnerLogic<T> setSpawnCount(int spawnCount) {
        this.spawnCount = spawnCount;
        return this;
    }

    public SimpleSpawnerLogic<T> setMaxNearbyEntities(int maxNearbyEntities) {
        this.maxNearbyEntities = maxNearbyEntities;
        return this;
    }

    public SimpleSpawnerLogic<T> setDailyLimit(int dailyLimit) {
        this.dailyLimit = dailyLimit;
        return this;
    }

    /**
     * A new day resets today's count; while the flag allows, each time the delay runs out a batch of up to
     * spawnCount spawns, stopping at maxNearbyEntities of the type nearby; then the flag is today's count
     * against the daily limit.
     */
    public void serverTick(Level level, BlockPos pos) {
        long today = Math.floorDiv(level.getDayTime(), DAY_LENGTH);
        if (today != day) {
            day = today;
            spawnedToday = 0;
            flag = true;
        }
        if (!flag) {
            return;
        }
        if (spawnDelay > 0) {
            spawnDelay--;
            return;
        }
        AABB area = new AABB(pos).inflate(SPAWN_RANGE);
        int nearby = level.getEntitiesOfClass(Entity.class, area, entity -> entity.getType() == entityType).size();
        int spawned = 0;
        for (int i = 0; i < spawnCount && nearby < maxNearbyEntities; i++) {
            T entity = entityType.create(level);
            if (entity == null) {
                break;
            }
            entity.setPos(pos.getX() + 0.5 + level.random.nextInt(2 * SPAWN_RANGE + 1) - SPAWN_RANGE, pos.getY(),
                    pos.getZ() + 0.5 + level.random.nextInt(2 * SPAWN_RANGE + 1) - SPAWN_RANGE);
            if (entity instanceof Mob mob && level instanceof ServerLevel server) {
                mob.finalizeSpawn(server, server.getCurrentDifficultyAt(pos), MobSpawnType.SPAWNER, null);
            }
            if (level.addFreshEntity(entity)) {
                spawned++;
                nearby++;
            }
        }
        spawnedToday += spawned;
        flag = spawnedToday < dailyLimit;
        spawnDelay = MIN_SPAWN_DELAY + level.random.nextInt(MAX_SPAWN_DELAY - MIN_SPAWN_DELAY + 1);
    }
}
