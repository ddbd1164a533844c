/*
 * Listens for potential-spawn lists on server levels and, while LunarEvents reports an event,
 * swaps matching entries for boosted copies. Great Hunt matches "vampirism:hunter" and Blood Hunt
 * matches "vampirism:vampire". Wolf Moon matches any "werewolves" entity whose path starts with
 * "werewolf".
 */
package co.ralsaren.lunar;

import java.util.ArrayList;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.LevelEvent;

/** Boosts weights and group sizes of the active event's faction in natural spawn lists. */
@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class LunarSpawns {
    public static final int WEIGHT_MULTIPLIER = 3;
    public static final int GROUP_MULTIPLIER = 2;

    @SubscribeEvent
    public static void spawns(LevelEvent.PotentialSpawns event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        LunarCycle.Event active = LunarEvents.active(level);
        if (active == LunarCycle.Event.NONE) return;
        // Loops over a copy because the body removes and adds entries in the event's live list.
        for (MobSpawnSettings.SpawnerData data : new ArrayList<>(event.getSpawnerDataList())) {
            ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(data.type);
            boolean boosted = switch (active) {
                case GREAT_HUNT -> key.toString().equals("vampirism:hunter");
                case BLOOD_HUNT -> key.toString().equals("vampirism:vampire");
                case WOLF_MOON -> key.getNamespace().equals("werewolves") && key.getPath().startsWith("werewolf");
                default -> false;
            };
            if (!boosted) continue;
            // Each entry is replaced rather than edited, so a boosted entry is removed and its
            // copy added.
            event.removeSpawnerData(data);
            // E.g. weight 10 with group 1–2 becomes weight 30 with group 2–4; weight is capped at
            // 1,000,000 and both counts at 32.
            event.addSpawnerData(new MobSpawnSettings.SpawnerData(data.type,
                Math.min(1_000_000, data.getWeight().asInt() * WEIGHT_MULTIPLIER),
                Math.min(32, data.minCount * GROUP_MULTIPLIER),
                Math.min(32, data.maxCount * GROUP_MULTIPLIER)));
        }
    }
}
