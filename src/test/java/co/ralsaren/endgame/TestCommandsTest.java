/*
 * Tests the /vco_test command, which answers only when the vco-fastspawn.marker resource is on the
 * test class path. night advances the day time, and solo_raid_status reports the caller's
 * RaidLedger from EndgameData. TestWorld.marker writes or deletes the marker before each start,
 * and the AfterEach hook deletes it so it cannot carry into later tests.
 */
package co.ralsaren.endgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import standin.Start;

class TestCommandsTest {
    @AfterEach
    void removeMarker() {
        // This also runs after a failed test, so a marker left behind cannot enable the command
        // elsewhere.
        TestWorld.marker(false);
    }

    @Test
    void nightMovesEveryLevelToTheNextNightWithTheMarkerOnly() {
        TestWorld.marker(true);
        MinecraftServer server = TestWorld.start();
        // 50000 lies in the third day, which begins at 48000. Its night starts at 48000 + 13000 =
        // 61000, but the command moves on to 72000 + 13000 = 85000, the night of the following
        // day.
        server.overworld().setDayTime(50000);
        // runCommand returns the command's result, here 1 for success.
        assertEquals(1, Start.runCommand(server, "/vco_test night"));
        assertEquals(85000, server.overworld().getDayTime());
        assertEquals(List.of("VCO: night started; achievement conditions are unchanged."), TestWorld.messages(TestWorld.player(server)));

        // With the marker deleted before the next start, the command does not exist. It returns 0,
        // leaves the time at 0, and sends an unknown-command message.
        TestWorld.marker(false);
        MinecraftServer plain = TestWorld.start();
        assertEquals(0, Start.runCommand(plain, "/vco_test night"));
        assertEquals(0, plain.overworld().getDayTime());
        assertTrue(TestWorld.messages(TestWorld.player(plain)).getFirst().startsWith("Unknown or incomplete command"));
    }

    @Test
    void soloRaidStatusReportsTheLedgersThePlayerIsEligibleFor() {
        TestWorld.marker(true);
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        // With no ledger at all, the status returns 0 and tells the player to start a raid.
        assertEquals(0, Start.runCommand(server, "/vco_test solo_raid_status"));
        assertEquals("VCO SOLO: no active endgame raid ledger found. Start a new 5-wave raid.", TestWorld.messages(player).getLast());

        EndgameData data = EndgameData.get(server);
        RaidLedger other = new RaidLedger(UUID.randomUUID());
        // A ledger the player is not eligible for also returns 0.
        data.raids.put("other", other);
        assertEquals(0, Start.runCommand(server, "/vco_test solo_raid_status"));
        assertTrue(TestWorld.messages(player).getLast().startsWith("VCO SOLO: active raid ledger exists, but you are not eligible for it."));

        RaidLedger mine = new RaidLedger(UUID.randomUUID());
        UUID victim = UUID.randomUUID();
        mine.eligible.add(player.getUUID());
        mine.members.add(victim);
        mine.members.add(UUID.randomUUID());
        // One wave of two members, with one killed by the player, gives dead 1, alive 1, no winner
        // yet and a result of 1.
        mine.wave(1, 2);
        mine.death(victim, player.getUUID());
        data.raids.put("mine", mine);
        assertEquals(1, Start.runCommand(server, "/vco_test solo_raid_status"));
        assertEquals("VCO SOLO | VALID | wave 1/5 | aggressors 2 | dead 1 | alive 1 | killed_by_you 1 | killers 1 | winner_now=none | attempt is still valid",
                TestWorld.messages(player).getLast());

        // The death of a member that was never registered invalidates the ledger, which then
        // reports FAILED.
        mine.death(UUID.randomUUID(), player.getUUID());
        Start.runCommand(server, "/vco_test solo_raid_status");
        assertTrue(TestWorld.messages(player).getLast().startsWith("VCO SOLO | FAILED | wave 1/5"));
        assertTrue(TestWorld.messages(player).getLast().endsWith("raid ledger was invalidated (wave/member/death tracking mismatch)"));
    }

    @Test
    void theLedgersSurviveAStopAndStart(@org.junit.jupiter.api.io.TempDir java.nio.file.Path folder) {
        TestWorld.marker(true);
        MinecraftServer server = Start.startServer(Start.SEED, folder);
        RaidLedger ledger = new RaidLedger(UUID.randomUUID());
        ledger.eligible.add(TestWorld.player(server).getUUID());
        UUID victim = UUID.randomUUID();
        ledger.members.add(victim);
        // A null killer invalidates the ledger and records the kill; both survive the reload.
        ledger.death(victim, null);
        EndgameData.get(server).raids.put("kept", ledger);
        // setDirty marks the data so that stopping the server writes it to the folder.
        EndgameData.get(server).setDirty();
        Start.stopServer(server);

        MinecraftServer again = Start.startServer(Start.SEED, folder);
        RaidLedger loaded = EndgameData.get(again).raids.get("kept");
        assertEquals(ledger.id, loaded.id);
        assertTrue(loaded.invalid && loaded.kills.containsKey(victim));
        assertEquals(1, Start.runCommand(again, "/vco_test solo_raid_status"));
        assertTrue(TestWorld.messages(TestWorld.player(again)).getLast().endsWith("a registered aggressor died without an eligible player killer"));
    }
}
