/*
 * Checks how a lunar event reshapes the overworld's monster spawn list, read through getMobsAt at
 * the origin and compared as the entries' string forms "type*(min-max):weight". During the event's
 * night only the event faction's entry changes, and the plain list returns at daybreak.
 */
package co.ralsaren.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.core.ModEntities;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

class LunarSpawnsTest {
    private static List<String> spawns(MinecraftServer server) {
        return server.overworld().getMobsAt(MobCategory.MONSTER, new BlockPos(0, 64, 0)).stream().map(Object::toString).toList();
    }

    @Test
    void theEventsFactionSpawnsMoreOftenInBiggerGroupsWithinTheCaps() {
        MinecraftServer server = TestWorld.start();
        server.overworld().setSpawnSettings(new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(ModEntities.HUNTER.get(), 10, 1, 2))
                .addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(ModEntities.VAMPIRE.get(), 5, 1, 1))
                .build());
        server.overworld().setDayTime(13000);
        // These are the entries as added, in their order: hunters with weight 10 in groups of 1 to
        // 2, and vampires with weight 5 alone.
        List<String> plain = List.of("vampirism:hunter*(1-2):10", "vampirism:vampire*(1-1):5");
        assertEquals(plain, spawns(server));

        LunarEvents.start(server, LunarCycle.Event.GREAT_HUNT);
        // In the great hunt the hunter entry triples its weight, from 10 to 30, doubles its group
        // from 1-2 to 2-4, and moves after the vampire entry.
        assertEquals(List.of("vampirism:vampire*(1-1):5", "vampirism:hunter*(2-4):30"), spawns(server));

        server.overworld().setDayTime(24000);
        // At day time 24000 it is day again, and the list is plain although the event was started.
        assertEquals(plain, spawns(server));
    }

    @Test
    void weightAndGroupSizeAreCapped() {
        MinecraftServer server = TestWorld.start();
        EntityType<?> beast = de.teamlapen.werewolves.core.ModEntities.WEREWOLF_BEAST.get();
        server.overworld().setSpawnSettings(new MobSpawnSettings.Builder()
                .addSpawn(MobCategory.MONSTER, new MobSpawnSettings.SpawnerData(beast, 400_000, 10, 20)).build());
        server.overworld().setDayTime(13000);
        LunarEvents.start(server, LunarCycle.Event.WOLF_MOON);
        // Tripling 400000 gives 1200000, which is capped to 1000000. Doubling the group 10-20
        // gives 20-40, and the maximum is capped to 32.
        assertEquals(List.of("werewolves:werewolf_beast*(20-32):1000000"), spawns(server));
    }
}
