/*
 * Checks how a Vampirism hunter tent's spawner behaves during lunar events. withTent starts a
 * server with the tent's main block at TENT and a set day time. nextBatch ticks the server until
 * the number of a given entity type within 8 blocks of the tent changes, so each assertion reads
 * the total after one spawn batch. In a great hunt at night a hunter tent spawns three at once
 * even after its daily count is used up, while another entity type, another event or a time
 * outside that night keeps the usual batches.
 */
package co.ralsaren.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.blockentity.TentBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEntities;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

class HunterTentTest {
    private static final BlockPos TENT = new BlockPos(40, 64, 40);

    private static List<Entity> around(ServerLevel level, EntityType<?> type) {
        // The tent's block box is inflated by 8 in every direction, giving a region 17 blocks wide
        // centred on the tent.
        return level.getEntitiesOfClass(Entity.class, new AABB(TENT).inflate(8), entity -> entity.getType() == type);
    }

    /** Ticks until the entities of the type around the tent change (a batch), at most 1000 ticks; how many there are then. */
    private static int nextBatch(MinecraftServer server, EntityType<?> type) {
        int before = around(server.overworld(), type).size();
        // Stops at the first change in count or after 1000 ticks. If nothing spawns in that time,
        // the unchanged count is returned, which is how a batch of zero shows up.
        for (int i = 0; i < 1000 && around(server.overworld(), type).size() == before; i++) {
            server.tickServer();
        }
        return around(server.overworld(), type).size();
    }

    /** A server with a hunter tent's main block placed, at the given day time. */
    private static MinecraftServer withTent(long dayTime) {
        MinecraftServer server = TestWorld.start();
        server.overworld().setDayTime(dayTime);
        server.overworld().setBlock(TENT, ModBlocks.TENT_MAIN.get().defaultBlockState(), 3);
        return server;
    }

    @Test
    void inAGreatHuntAHunterTentSpawnsThreeAtOnceEvenAfterItsDailyCountIsUsedUp() {
        MinecraftServer server = withTent(1000);
        EntityType<?> hunter = ModEntities.HUNTER.get();
        // The first batch brings one hunter and the second brings the total to two; after both are
        // discarded, no new one appears within 1000 ticks.
        assertEquals(1, nextBatch(server, hunter));
        assertEquals(2, nextBatch(server, hunter));
        around(server.overworld(), hunter).forEach(Entity::discard);
        assertEquals(0, nextBatch(server, hunter), "its daily count is used up");

        // Day time 13000 is the start of a night, which the event needs to start.
        server.overworld().setDayTime(13000);
        assertTrue(LunarEvents.start(server, LunarCycle.Event.GREAT_HUNT));
        assertEquals(3, nextBatch(server, hunter));
        // A second wait still reads 3 because nextBatch returns the unchanged count when no
        // further hunter spawns within 1000 ticks.
        assertEquals(3, nextBatch(server, hunter), "three nearby at most");
    }

    @Test
    void aTentSpawnerOfAnotherTypeKeepsItsValuesInAGreatHunt() {
        MinecraftServer server = withTent(13000);
        EntityType<AdvancedWerewolfEntity> werewolf = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get();
        ((TentBlockEntity) server.overworld().getBlockEntity(TENT)).getSpawner().setEntityType(werewolf);
        assertTrue(LunarEvents.start(server, LunarCycle.Event.GREAT_HUNT));
        assertEquals(1, nextBatch(server, werewolf));
        assertEquals(2, nextBatch(server, werewolf));
        // The count stays at 2, as outside an event, rather than jumping to three.
        assertEquals(2, nextBatch(server, werewolf));
    }

    @Test
    void inAnotherEventAHunterTentKeepsItsValues() {
        MinecraftServer server = withTent(13000);
        assertTrue(LunarEvents.start(server, LunarCycle.Event.BLOOD_HUNT));
        assertEquals(1, nextBatch(server, ModEntities.HUNTER.get()));
    }

    @Test
    void outsideTheNightOfAGreatHuntAHunterTentKeepsItsValues() {
        MinecraftServer server = withTent(13000);
        assertTrue(LunarEvents.start(server, LunarCycle.Event.GREAT_HUNT));
        // Day time 25000 is the morning after night 0, when the event began, so its night is over.
        server.overworld().setDayTime(24000 + 1000);
        assertEquals(1, nextBatch(server, ModEntities.HUNTER.get()));
    }
}
