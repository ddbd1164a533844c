/*
 * Server-side listeners for the "vco_hunter_raids" mod. Deaths are recorded at lowest priority
 * into a static list and processed at the end of the next server tick, where only deaths still
 * uncancelled and still dead reach RaidEndgame. Once every 20 ticks the handler prunes
 * RaidEndgame, re-checks the unlock for each online player, and grants any queued advancements
 * once the player is ready. Teleports invalidate WantedEndgame state, and positive damage is
 * forwarded to EndgameDamageHooks.
 */
package co.ralsaren.endgame;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "vco_hunter_raids")
public final class EndgameEvents {
    /**
     * Filled by death, emptied by flushDeaths and cleared on server stop, so no entity from a
     * stopped server is processed later.
     */
    private static final List<Death> DEATHS = new ArrayList<>();

    /**
     * Lowest priority runs after other listeners. Deferring the work until tick end lets the
     * cancel flag and the entity's state be checked once they are final.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        // Only a ServerPlayer counts as a killer; mob and environmental deaths record null.
        UUID killer = event.getSource().getEntity() instanceof ServerPlayer player ? player.getUUID() : null;
        DEATHS.add(new Death(event.getEntity(), killer, event));
    }

    /* Processes the recorded deaths, skipping cancelled events and entities
       that are no longer dead or dying. */
    public static void flushDeaths() {
        // Copies the list and then clears it, so deaths recorded while RaidEndgame runs are kept
        // for the next flush rather than changing the list being looped over.
        List<Death> pending = new ArrayList<>(DEATHS);
        DEATHS.clear();
        for (Death death : pending) {
            if (!death.event.isCanceled() && death.victim.isDeadOrDying()) {
                RaidEndgame.death(death.victim, death.killer);
            }
        }
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post event) {
        flushDeaths();
        // Deaths are flushed every tick, but the rest runs only when the tick count is a multiple
        // of 20, for example at 20 and 40.
        if (event.getServer().getTickCount() % 20 != 0) return;
        RaidEndgame.prune(event.getServer());
        EndgameData data = EndgameData.get(event.getServer());
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            EndgameGate.unlock(player);
            Set<String> ids = data.pending.get(player.getUUID());
            // Queued ids stay in place until the player is ready, and are then completed all at
            // once.
            if (ids != null && EndgameGate.ready(player)) {
                for (String id : ids) EndgameGate.complete(player, id);
                // Removes the whole set after each id was passed to complete, then marks the data
                // dirty so the change is saved.
                data.pending.remove(player.getUUID());
                data.setDirty();
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void teleport(EntityTeleportEvent event) {
        WantedEndgame.invalidate(event.getEntity());
    }

    @SubscribeEvent
    public static void damage(LivingDamageEvent.Post event) {
        // Ignores hits reduced to zero. The source entity can be null, for example with
        // environmental damage.
        if (event.getNewDamage() > 0.0F) {
            EndgameDamageHooks.pushed(event.getEntity(), event.getSource().getEntity());
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) { DEATHS.clear(); }

    private record Death(LivingEntity victim, UUID killer, LivingDeathEvent event) {
    }
}
