/*
 * Checks the mod's advancement data against the table of advancements and criteria that the code
 * awards. The first test awards every listed criterion and expects each advancement to be done. It
 * then reopens the same save folder and expects the progress to have been kept. The second test
 * builds up every advancement except the endgame ones and checks EndgameGate.ready and complete
 * against that progress.
 */
package co.ralsaren.hunterraids;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.endgame.EndgameGate;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Start;

class AdvancementFilesTest {
    /** Every advancement and criterion the code grants, by advancement path. */
    private static final Map<String, List<String>> GRANTED = new HashMap<>();

    static {
        GRANTED.put("root", List.of("root"));
        GRANTED.put("wandering_patrol", List.of("meet_patrol"));
        GRANTED.put("voluntary_exile", List.of("kill_leader"));
        GRANTED.put("great_killing", List.of("hunter_patrol", "vampire_patrol", "werewolf_patrol"));
        GRANTED.put("village_control", List.of("capture_village"));
        GRANTED.put("village_failure", List.of("lose_village"));
        GRANTED.put("village_defender", List.of("defend_village"));
        // Counted criteria are generated; for example numbered("raid_", 10) gives raid_1 through
        // raid_10.
        GRANTED.put("village_knight", numbered("raid_", 10));
        GRANTED.put("village_prince", numbered("raid_", 25));
        GRANTED.put("village_raider", numbered("capture_", 10));
        GRANTED.put("genghis_khan", numbered("capture_", 25));
        // The three faction names serve as criterion names for several advancements.
        GRANTED.put("no_commander_left", List.of("hunter", "vampire", "werewolf"));
        GRANTED.put("patrol_hunter", numbered("patrol_", 25));
        GRANTED.put("banner_collection", List.of("hunter", "vampire", "werewolf"));
        GRANTED.put("improved_totem", List.of("upgrade"));
        GRANTED.put("impregnable_village", List.of("upgrade"));
        GRANTED.put("royal_village", List.of("upgrade"));
        GRANTED.put("lunar_survivor", List.of("great_hunt", "blood_hunt", "wolf_moon"));
        GRANTED.put("endgame_unlocked", List.of("all_previous"));
        GRANTED.put("one_man_army", List.of("completed"));
        GRANTED.put("one_man_not_warrior", List.of("completed"));
        GRANTED.put("wanted", List.of("completed"));
        GRANTED.put("three_banners", List.of("hunter", "vampire", "werewolf"));
    }

    /**
     * Builds prefix1 up to prefix followed by count, in order; a count below 1 gives an empty
     * list.
     */
    private static List<String> numbered(String prefix, int count) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            names.add(prefix + i);
        }
        return names;
    }

    private static AdvancementHolder advancement(MinecraftServer server, String path) {
        // Gives null when no advancement with that path is loaded, which the first test asserts
        // against.
        return server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", path));
    }

    @Test
    void everyGrantedAdvancementAndCriterionIsLoadedAndTheProgressIsKept(@TempDir Path folder) {
        // Started on a temporary folder instead of TestWorld.start, so the same save can be opened
        // again below.
        MinecraftServer server = Start.startServer(Start.SEED, folder);
        ServerPlayer player = TestWorld.player(server);
        GRANTED.forEach((path, criteria) -> {
            AdvancementHolder holder = advancement(server, path);
            assertNotNull(holder, path);
            // award returns true only when the criterion is newly granted. An unknown or
            // already-granted criterion therefore fails here, with path/criterion as the message.
            criteria.forEach(criterion -> assertTrue(player.getAdvancements().award(holder, criterion), path + "/" + criterion));
            // After all listed criteria are granted the advancement must be done, so each list
            // must cover all of its requirements.
            assertTrue(player.getAdvancements().getOrStartProgress(holder).isDone(), path);
        });
        Start.stopServer(server);

        // Reopening the same folder checks that the progress was written out when the first server
        // stopped.
        MinecraftServer again = Start.startServer(Start.SEED, folder);
        // Holders are looked up again on the reopened server; every advancement in GRANTED must
        // still be done.
        GRANTED.keySet().forEach(path -> assertTrue(TestWorld.player(again).getAdvancements().getOrStartProgress(advancement(again, path)).isDone(), path));
    }

    @Test
    void thePlayerIsReadyForTheEndgameWithoutTheEndgameAdvancements() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        List<String> endgame = List.of("endgame_unlocked", "one_man_army", "one_man_not_warrior", "wanted", "three_banners");
        GRANTED.forEach((path, criteria) -> {
            // village_raider is held back so the gate can be seen closed with only that
            // advancement missing.
            if (!endgame.contains(path) && !path.equals("village_raider")) {
                criteria.forEach(criterion -> player.getAdvancements().award(advancement(server, path), criterion));
            }
        });
        assertFalse(EndgameGate.ready(player), "village_raider is still missing");
        // Awarding capture_1 through capture_10 completes village_raider, which opens the gate.
        numbered("capture_", 10).forEach(criterion -> player.getAdvancements().award(advancement(server, "village_raider"), criterion));
        assertTrue(EndgameGate.ready(player));

        // complete grants the named endgame advancement and, as asserted, endgame_unlocked along
        // with it.
        EndgameGate.complete(player, "wanted");
        assertTrue(player.getAdvancements().getOrStartProgress(advancement(server, "wanted")).isDone());
        assertTrue(player.getAdvancements().getOrStartProgress(advancement(server, "endgame_unlocked")).isDone());
    }
}
