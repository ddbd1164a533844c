// Stand-in for NeoForge: the hooks the game calls at points where mods may act.
package net.neoforged.neoforge.event;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

public final class EventHooks {
    private EventHooks() {
    }

    /** Runs the mob's spawn setup, as the game does for a mob it spawns; returns the group data it hands on. */
    public static SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, SpawnGroupData spawnData) {
        // No FinalizeSpawnEvent is posted here, unlike NeoForge.
        return mob.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }
}
