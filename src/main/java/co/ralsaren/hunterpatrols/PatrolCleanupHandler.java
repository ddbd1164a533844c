/*
 * Counts server shutdowns in a text file in the world folder and, on every third one, removes
 * loaded hunter and vampire patrol leaders and escorts. A missing or unreadable file counts as 0,
 * so the sequence runs 1, 2, then a purge at 3 and 0 is written back.
 */
package co.ralsaren.hunterpatrols;

import co.ralsaren.endgame.WantedEndgame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

@EventBusSubscriber(modid = VcoHunterPatrols.MOD_ID)
public final class PatrolCleanupHandler {
    private static final String COUNTER_FILE = "vco_hunter_patrols_exit_count.txt";
    private static final String HUNTER_LEADER = "vco_hunter_patrol_leader";
    private static final String VAMPIRE_LEADER = "vco_vampire_patrol_leader";
    private static final String HUNTER_ESCORT = "vco_hunter_patrol_escort";
    private static final String VAMPIRE_ESCORT = "vco_vampire_patrol_escort";

    private PatrolCleanupHandler() {
    }

    // Every third server shutdown, loaded patrol members are purged
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        MinecraftServer server = event.getServer();
        // The counter lives in the world root, so each world keeps its own count.
        Path counterPath = server.getWorldPath(LevelResource.ROOT).resolve(COUNTER_FILE);
        int count = 0;
        try {
            count = Integer.parseInt(Files.readString(counterPath).trim());
        } catch (Exception ignored) {
        }
        count++;
        // On the third stop the purge runs and the count resets; if the write below fails, the
        // next read starts again from 0.
        if (count >= 3) {
            purgeLoadedPatrols(server);
            count = 0;
        }
        try {
            Files.writeString(counterPath, Integer.toString(count));
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects matching entities from every level first and discards them afterwards, so entity
     * lists are not changed while being iterated; each entity is handed to discardUnlessWanted
     * rather than removed directly.
     */
    private static void purgeLoadedPatrols(MinecraftServer server) {
        List<Entity> targets = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                var nbt = entity.getPersistentData();
                if (nbt.getBoolean(HUNTER_LEADER)
                        || nbt.getBoolean(VAMPIRE_LEADER)
                        || nbt.getBoolean(HUNTER_ESCORT)
                        || nbt.getBoolean(VAMPIRE_ESCORT)) {
                    targets.add(entity);
                }
            }
        }
        for (Entity entity : targets) {
            WantedEndgame.discardUnlessWanted(entity);
        }
    }
}
