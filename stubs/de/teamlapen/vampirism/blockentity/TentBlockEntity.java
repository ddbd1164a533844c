// Stand-in for Vampirism: a hunter tent, whose spawner brings out vampire hunters around it.
package de.teamlapen.vampirism.blockentity;

import de.teamlapen.lib.lib.util.SimpleSpawnerLogic;
import de.teamlapen.vampirism.core.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Spawns hunters on server ticks: one a batch, two nearby, two a day.
 */
public class TentBlockEntity extends BlockEntity {
    private final SimpleSpawnerLogic<Mob> spawnerLogic = new SimpleSpawnerLogic<Mob>(ModEntities.HUNTER.get())
            .setSpawnCount(1).setMaxNearbyEntities(2).setDailyLimit(2);

    public TentBlockEntity(BlockPos pos) {
        super(pos);
    }

    public SimpleSpawnerLogic<Mob> getSpawner() {
        return spawnerLogic;
    }

    @Override
    public void serverTick() {
        spawnerLogic.serverTick(getLevel(), getBlockPos());
    }
}
