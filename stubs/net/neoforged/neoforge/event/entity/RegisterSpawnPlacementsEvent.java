// Stand-in for NeoForge: posted on the mod bus so mods set or combine entity types' spawn rules.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpawnPlacementsEvent extends Event implements IModBusEvent {
    /**
     * REPLACE sets the rule; OR and AND combine the new predicate with one already registered
     * (keeping its placement and height map), or set it when there is none.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate, Operation operation) {
        SpawnPlacements.Data current = SpawnPlacements.get(type);
        if (current == null || operation == Operation.REPLACE) {
            SpawnPlacements.register(type, placement, heightmap, predicate);
            return;
        }
        SpawnPlacements.SpawnPredicate old = current.predicate();
        SpawnPlacements.SpawnPredicate<T> combined = operation == Operation.OR
                ? (t, level, reason, pos, random) -> old.test(t, level, reason, pos, random) || predicate.test(t, level, reason, pos, random)
                : (t, level, reason, pos, random) -> old.test(t, level, reason, pos, random) && predicate.test(t, level, reason, pos, random);
        SpawnPlacements.register(type, current.placement(), current.heightmap(), combined);
    }

    public enum Operation {
        REPLACE, OR, AND
    }
}
