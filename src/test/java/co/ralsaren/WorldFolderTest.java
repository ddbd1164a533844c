/*
 * Runs one world folder through four starts and checks that the save keeps a tagged werewolf
 * leader and the player's position. A counter file in the folder counts stops, and on the third
 * stop patrol leaders are removed and the count goes back to 0. Start.startServer is called with
 * the folder each time instead of TestWorld.start, so every start reopens the same save.
 */
package co.ralsaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.werewolves.AdvancedWerewolfEntity;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import standin.ModLoading;
import standin.Start;

/** A world that lasts: a stop and a second start on the same folder continue it. */
class WorldFolderTest {
    @Test
    void aSecondStartKeepsTheEntitiesAndThePlayerAndEveryThirdStopPurgesThePatrols(@TempDir Path folder) throws IOException {
        ModLoading.load(System.out);
        // The JUnit temporary folder is new for this test and is shared by all four starts below.
        MinecraftServer server = Start.startServer(Start.SEED, folder);
        AdvancedWerewolfEntity leader = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(server.overworld());
        leader.setPos(5.5, 64, 5.5);
        // The leader mark lives in the entity's persistent data, so it must survive the save for
        // the later check and the purge to find it.
        leader.getPersistentData().putBoolean("vco_hunter_patrol_leader", true);
        server.overworld().addFreshEntity(leader);
        // A spot 200 blocks from spawn shows, after reload, that the player was read from the save
        // rather than placed anew.
        TestWorld.player(server).setPos(200, 64, 200);
        Start.stopServer(server);

        server = Start.startServer(Start.SEED, folder);
        // The entity is looked up by UUID because the reloaded entity is a new object.
        Entity kept = server.overworld().getEntity(leader.getUUID());
        assertInstanceOf(AdvancedWerewolfEntity.class, kept);
        assertTrue(kept.getPersistentData().getBoolean("vco_hunter_patrol_leader"));
        assertEquals(List.of(5.5, 64.0, 5.5), List.of(kept.getX(), kept.getY(), kept.getZ()));
        Player player = TestWorld.player(server);
        assertEquals(List.of(200.0, 64.0, 200.0), List.of(player.getX(), player.getY(), player.getZ()));
        // One stop so far, so the counter file reads 1.
        assertEquals("1", Files.readString(folder.resolve("vco_hunter_patrols_exit_count.txt")));

        // This is stop two, which raises the count to 2. The start and stop on the next line make
        // stop three, after which the counter wraps to 0 and the fourth start no longer has the
        // leader.
        Start.stopServer(server);
        Start.stopServer(Start.startServer(Start.SEED, folder));
        assertNull(Start.startServer(Start.SEED, folder).overworld().getEntity(leader.getUUID()), "the third stop purges the patrol leader");
        assertEquals("0", Files.readString(folder.resolve("vco_hunter_patrols_exit_count.txt")));
    }
}
