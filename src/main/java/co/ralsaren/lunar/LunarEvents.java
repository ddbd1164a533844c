/*
 * Drives the lunar events on the server. Each server tick it advances the persisted LunarCycle
 * using the overworld clock. When the event or its night changes, it announces the end and start,
 * records the started night and sends a State packet to all players. Players also get that packet
 * when they log in, change dimension or respawn. LunarCommands uses start and stop, and other
 * classes call active to learn which event applies to a level right now.
 */
package co.ralsaren.lunar;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "vco_hunter_patrols")
public final class LunarEvents {

    /** True when the fast-spawn marker resource is on the classpath. */
    public static boolean fast() { return LunarEvents.class.getResource("/vco-fastspawn.marker") != null; }

    public static LunarCycle.Event active(ServerLevel level) {
        // Only the overworld has events; every other dimension always reads NONE.
        if (!level.dimension().equals(Level.OVERWORLD)) return LunarCycle.Event.NONE;
        LunarCycle cycle = LunarData.get(level.getServer()).cycle;
        // A leftover active value from daytime or an earlier night reads as NONE, even before the
        // tick clears it.
        return LunarCycle.night(level.getDayTime()) && cycle.activeNight == LunarCycle.number(level.getDayTime()) ? cycle.active : LunarCycle.Event.NONE;
    }

    private static String key(LunarCycle.Event event) { return event.name().toLowerCase(Locale.ROOT); }

    private static void message(MinecraftServer server, LunarCycle.Event event, String phase) {
        if (event != LunarCycle.Event.NONE) {
            // The key has the form "lunar.vco.<event>.<phase>", e.g. "lunar.vco.blood_hunt.start".
            server.getPlayerList().broadcastSystemMessage(Component.translatable("lunar.vco." + key(event) + "." + phase), false);
        }
    }

    private static LunarNetwork.State payload(MinecraftServer server) {
        LunarData data = LunarData.get(server);
        // Sends the derived event (NONE outside its night) together with the stored activeNight.
        return new LunarNetwork.State(active(server.overworld()), data.cycle.activeNight);
    }

    public static void sync(MinecraftServer server) {
        PacketDistributor.sendToAllPlayers(payload(server));
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Pre event) {
        MinecraftServer server = event.getServer();
        LunarData data = LunarData.get(server);
        LunarCycle cycle = data.cycle;
        LunarCycle.Event before = cycle.active;
        long beforeNight = cycle.activeNight;
        long beforeLast = cycle.lastNight;
        long time = server.overworld().getDayTime();
        // Random values are drawn only on a night's first unrolled tick; at other times 1.0 and 0
        // are passed, and advance does not roll.
        boolean newNight = LunarCycle.night(time) && LunarCycle.number(time) > cycle.lastNight;
        double chance = fast() ? LunarCycle.TEST_CHANCE : LunarCycle.NORMAL_CHANCE;
        cycle.advance(time,
            newNight ? server.overworld().random.nextDouble() : 1.0,
            newNight ? server.overworld().random.nextInt(3) : 0, chance);
        // Also compares activeNight, so the same event starting again on the next night still
        // counts as a change.
        boolean changed = before != cycle.active || beforeNight != cycle.activeNight;
        if (changed) {
            // message skips NONE, so only real events are announced.
            message(server, before, "end");
            message(server, cycle.active, "start");
            // Math.max keeps lastStartedNight from ever going backwards.
            if (cycle.active != LunarCycle.Event.NONE) data.lastStartedNight = Math.max(data.lastStartedNight, cycle.activeNight);
            sync(server);
        }
        // Also saves when only lastNight moved, e.g. after a failed roll, so a restart does not
        // roll that night again.
        if (changed || beforeLast != cycle.lastNight) data.setDirty();
    }

    /** Test activation, bypassing the nightly random roll. */
    public static boolean start(MinecraftServer server, LunarCycle.Event event) {
        LunarData data = LunarData.get(server);
        // The check uses lastStartedNight, so each night allows at most one start, natural or
        // forced.
        if (!data.cycle.force(server.overworld().getDayTime(), event, data.lastStartedNight)) return false;
        data.lastStartedNight = data.cycle.activeNight;
        data.setDirty();
        message(server, event, "start");
        sync(server);
        return true;
    }

    public static boolean stop(MinecraftServer server) {
        LunarData data = LunarData.get(server);
        LunarCycle.Event before = data.cycle.active;
        boolean changed = data.cycle.stop();
        long time = server.overworld().getDayTime();
        // Marks the current night as rolled so the tick cannot roll a new event later that same
        // night.
        if (LunarCycle.night(time)) data.cycle.lastNight = Math.max(data.cycle.lastNight, LunarCycle.number(time));
        data.setDirty();
        if (changed) message(server, before, "end");
        // Syncs even when nothing was active, so clients get the current state anyway.
        sync(server);
        return changed;
    }

    private static void player(PlayerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, payload(player.getServer()));
        }
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) { player(event); }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { player(event); }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) { player(event); }
}
