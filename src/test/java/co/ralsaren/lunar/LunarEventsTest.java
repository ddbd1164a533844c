/*
 * Checks the lunar event cycle: how a night's event is rolled, stored, broadcast and synced to
 * MoonState, and when it ends. The server tests drive the overworld day time and tick, then read
 * LunarEvents.active, the chat messages a test player received, and MoonState's event and night.
 * The last two tests call LunarCycle directly, without a server. The rolling tests switch
 * TestWorld.marker on, and removeMarker switches it off after each test.
 */
package co.ralsaren.lunar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import standin.Start;

class LunarEventsTest {
    @AfterEach
    void removeMarker() {
        TestWorld.marker(false);
    }

    private static String text(String key) {
        return Component.translatable(key).getString();
    }

    /** Ticks from the start of each night until an event starts there, at most ten nights. */
    private static LunarCycle.Event nightsUntilAnEvent(MinecraftServer server) {
        // night * 24000 + 13000 is the first tick of that night; for example, night 3 gives 85000.
        // One tick gives the server a chance to roll there.
        for (long night = 1; night <= 10; night++) {
            server.overworld().setDayTime(night * 24000 + 13000);
            TestWorld.tick(server, 1);
            if (LunarEvents.active(server.overworld()) != LunarCycle.Event.NONE) {
                return LunarEvents.active(server.overworld());
            }
        }
        throw new AssertionError("no event in ten nights at the 0.5 roll");
    }

    @Test
    void aRolledEventIsBroadcastSyncedAndEndsAtDaybreak() {
        TestWorld.marker(true);
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        LunarCycle.Event event = nightsUntilAnEvent(server);
        String name = event.name().toLowerCase(Locale.ROOT);
        long night = LunarCycle.number(server.overworld().getDayTime());
        // Only the start message has arrived so far.
        assertEquals(List.of(text("lunar.vco." + name + ".start")), TestWorld.messages(player));
        assertFalse(TestWorld.messages(player).getFirst().startsWith("lunar.vco."), "the language file gives the English text");
        assertEquals(event, MoonState.event);
        assertEquals(night, MoonState.night);

        // (night + 1) * 24000 - 1 is the night's last day time; for night 2 this is 71999. The
        // first tick keeps the event, and the next one ends it with the end message.
        server.overworld().setDayTime((night + 1) * 24000 - 1);
        TestWorld.tick(server, 1);
        assertEquals(1, TestWorld.messages(player).size(), "the last tick of the night keeps it");
        TestWorld.tick(server, 1);
        assertEquals(LunarCycle.Event.NONE, LunarEvents.active(server.overworld()));
        assertEquals(text("lunar.vco." + name + ".end"), TestWorld.messages(player).getLast());
        assertEquals(LunarCycle.Event.NONE, MoonState.event);

        Start.stopServer(server);
        // Stopping the server resets MoonState.night to Long.MIN_VALUE.
        assertEquals(Long.MIN_VALUE, MoonState.night);
    }

    @Test
    void aNightIsRolledOnceAlsoAcrossAStopAndStart(@TempDir Path folder) {
        TestWorld.marker(true);
        MinecraftServer server = Start.startServer(Start.SEED, folder);
        LunarCycle.Event event = nightsUntilAnEvent(server);
        long night = LunarCycle.number(server.overworld().getDayTime());
        Start.stopServer(server);

        MinecraftServer again = Start.startServer(Start.SEED, folder);
        // The day time is saved, so the second server is still on the same night.
        assertEquals(night, LunarCycle.number(again.overworld().getDayTime()));
        assertEquals(event, LunarEvents.active(again.overworld()));
        assertEquals(event, MoonState.event, "the login sync gives the stored state");
        // After the event is stopped by hand, lastNight still holds this night, so the night is
        // not rolled again within the 200 ticks.
        LunarEvents.stop(again);
        TestWorld.tick(again, 200);
        assertEquals(LunarCycle.Event.NONE, LunarEvents.active(again.overworld()));
        assertEquals(night, LunarData.get(again).cycle.lastNight);
        // The player on the restarted server receives only the end message; the start is not
        // broadcast again.
        assertEquals(List.of(text("lunar.vco." + event.name().toLowerCase(Locale.ROOT) + ".end")), TestWorld.messages(TestWorld.player(again)));
    }

    @Test
    void respawnAndDimensionChangeSyncTheState() {
        MinecraftServer server = TestWorld.start();
        server.overworld().setDayTime(13000);
        assertTrue(LunarEvents.start(server, LunarCycle.Event.WOLF_MOON));
        // MoonState is cleared before each post, so the event that follows is read only from the
        // respawn or dimension-change sync.
        MoonState.reset();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(TestWorld.player(server), false));
        assertEquals(LunarCycle.Event.WOLF_MOON, MoonState.event);
        MoonState.reset();
        // A change from the overworld to the overworld is enough to trigger the sync.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(TestWorld.player(server), net.minecraft.world.level.Level.OVERWORLD, net.minecraft.world.level.Level.OVERWORLD));
        assertEquals(LunarCycle.Event.WOLF_MOON, MoonState.event);
        assertFalse(LunarEvents.start(server, LunarCycle.Event.BLOOD_HUNT), "one event a night");
    }

    @Test
    void nightsAndTheirNumbersFollowTheDayTime() {
        // A night runs from 13000 to 23999 in each 24000-tick day.
        assertFalse(LunarCycle.night(12999));
        assertTrue(LunarCycle.night(13000));
        assertTrue(LunarCycle.night(23999));
        assertFalse(LunarCycle.night(24000));
        assertEquals(0, LunarCycle.number(23999));
        assertEquals(1, LunarCycle.number(24000));
        // Negative times are floored, not truncated: -1 lies in night -1, which is at night.
        assertTrue(LunarCycle.night(-1));
        assertEquals(-1, LunarCycle.number(-1));
        // The remaining time counts to the next day boundary (24000 - 13000 = 11000) and is 0 when
        // it is not night.
        assertEquals(11000, LunarCycle.remaining(13000));
        assertEquals(0, LunarCycle.remaining(12000));
    }

    @Test
    void theCycleRollsOncePerNightAndClearsAtDaybreak() {
        LunarCycle cycle = new LunarCycle();
        // With a roll of 0.9 against 0.5, no event starts, but night 0 is still recorded as
        // rolled.
        assertFalse(cycle.advance(13000, 0.9, 0, 0.5));
        assertEquals(0, cycle.lastNight);
        assertFalse(cycle.advance(13001, 0.0, 0, 0.5), "the night was rolled already");
        // advance returns true when the active event changes: here a 0.1 roll starts BLOOD_HUNT on
        // night 1 (day time 37000).
        assertTrue(cycle.advance(24000 + 13000, 0.1, 4, 0.5));
        assertEquals(LunarCycle.Event.BLOOD_HUNT, cycle.active);
        assertEquals(1, cycle.activeNight);
        // At 48000 it is day on day 2, so the event clears and advance returns true. Since day 2
        // is not night, it is not rolled, and lastNight does not become 2.
        assertTrue(cycle.advance(48000, 0.0, 0, 0.5));
        assertEquals(LunarCycle.Event.NONE, cycle.active);
        assertNotEquals(2, cycle.lastNight);
    }
}
