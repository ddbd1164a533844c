/*
 * Covers the endgame jobs: advancements granted from events near a village totem, RaidLedger's
 * rules for naming a single winner, EndgameGate holding back queued rewards, WantedEndgame's carry
 * to the top and bottom, and escorts answering an attack on their leader. Helpers from
 * RaidJobsTest build villages and omen captures and read completed criteria. tagged, capture and
 * taking here spawn marked mobs and drive a totem by loading a tag into it and ticking. Several
 * tests first make the player a hunter or pass it through the gate.
 */
package co.ralsaren.endgame;

import static co.ralsaren.hunterraids.RaidJobsTest.done;
import static co.ralsaren.hunterraids.RaidJobsTest.omenCapture;
import static co.ralsaren.hunterraids.RaidJobsTest.passGate;
import static co.ralsaren.hunterraids.RaidJobsTest.raidKey;
import static co.ralsaren.hunterraids.RaidJobsTest.village;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

class EndgameJobsTest {
    /**
     * Each tag is stored as a true boolean in persistent data before spawning. Every mob is placed
     * at y 64, z 0.5, so only x sets them apart.
     */
    static Mob tagged(ServerLevel level, Mob mob, double x, String... tags) {
        for (String tag : tags) {
            mob.getPersistentData().putBoolean(tag, true);
        }
        mob.moveTo(x, 64, 0.5, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    static void capture(MinecraftServer server, TotemBlockEntity totem, CompoundTag state) {
        // Loading the tag replaces the totem's capture state directly. The 40 ticks then exceed
        // the 20-tick captureDuration set by taking.
        totem.loadWithComponents(state, server.overworld().registryAccess());
        TestWorld.tick(server, 40);
    }

    static CompoundTag taking(String faction) {
        CompoundTag tag = new CompoundTag();
        tag.putString("capturing", faction);
        tag.putInt("captureDuration", 20);
        return tag;
    }

    @Test
    void villageRaidAndSightingAdvancementsFollowWhatThePlayerSeesNearTheTotem() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // Hunter faction at level 1 is set before any event the advancements depend on.
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.HUNTER_FACTION, 1);
        // A vampire patrol leader stands at x 30.5. Twenty ticks later the player is expected to
        // have only meet_patrol.
        tagged(level, ModEntities.VAMPIRE.get().create(level), 30.5, "vco_vampire_patrol_leader");
        TotemBlockEntity totem = village(level, new BlockPos(4, 64, 4), new CompoundTag());
        TestWorld.tick(server, 20);
        assertEquals(Set.of("meet_patrol"), done(player, "wandering_patrol"));

        capture(server, totem, taking("vampirism:hunter"));
        assertEquals(Set.of("capture_village"), done(player, "village_control"));
        assertEquals(Set.of("capture_1"), done(player, "village_raider"));
        capture(server, totem, taking("vampirism:vampire"));
        assertEquals(Set.of("lose_village"), done(player, "village_failure"));
        capture(server, totem, taking("vampirism:hunter"));
        // A third capture of the same totem still leaves genghis_khan at capture_1, so one village
        // is counted once.
        assertEquals(Set.of("capture_1"), done(player, "genghis_khan"), "the same village counts once");

        // A raid capture by the vampire faction is loaded while hunters control the village, which
        // puts the player's side on defence.
        CompoundTag raid = omenCapture(VReference.VAMPIRE_FACTION, 6000);
        raid.putString("controlling", "vampirism:hunter");
        capture(server, totem, raid);
        // defend_village is not granted while the raid runs; it follows only after abortCapture
        // ends it and 20 ticks pass.
        assertTrue(done(player, "village_defender").isEmpty());
        totem.abortCapture();
        TestWorld.tick(server, 20);
        assertEquals(Set.of("defend_village"), done(player, "village_defender"));
        assertEquals(Set.of("raid_1"), done(player, "village_knight"));

        Mob commander = ModEntities.VAMPIRE.get().create(level);
        // The commander carries this level's raid key, which ties its death to that raid.
        commander.getPersistentData().putString("vco_raid_key", raidKey(level));
        tagged(level, commander, 2.5, "vco_commander", "vco_raid_aggressor");
        // 1000 damage from the player kills it in one hit.
        commander.hurt(TestWorld.hit("player_attack", player), 1000);
        assertEquals(Set.of("vampire"), done(player, "no_commander_left"));
    }

    @Test
    void theLedgerNamesAWinnerOnlyForOneEligibleKillerOfEveryMemberOfFiveWavesInOrder() {
        UUID killer = UUID.randomUUID();
        UUID other = UUID.randomUUID();
        RaidLedger ledger = new RaidLedger(UUID.randomUUID());
        ledger.eligible.add(killer);
        ledger.eligible.add(other);
        UUID first = UUID.randomUUID();
        ledger.members.add(first);
        // Each of the five waves registers one member, and the winner check needs all five in
        // order.
        for (int wave = 1; wave <= 5; wave++) {
            ledger.wave(wave, 1);
        }
        // winner stays null while a registered member has no recorded death.
        assertNull(ledger.winner(), "a member still alive");
        ledger.death(first, killer);
        assertEquals(killer, ledger.winner());
        // The winner survives a save and load round trip.
        assertEquals(killer, RaidLedger.load(ledger.save()).winner());

        RaidLedger skipped = new RaidLedger(UUID.randomUUID());
        // Four ledgers are each made invalid in a different way. skipped jumps from wave 1 to wave
        // 3. empty registers a wave with zero members. stranger reports the death of an
        // unregistered member. outsider's member dies to a killer who is not eligible.
        skipped.wave(1, 3);
        skipped.wave(3, 3);
        RaidLedger empty = new RaidLedger(UUID.randomUUID());
        empty.wave(1, 0);
        // shared copies the finished ledger, then a second member dies to the other eligible
        // player; two distinct killers give no winner.
        RaidLedger shared = RaidLedger.load(ledger.save());
        UUID second = UUID.randomUUID();
        shared.members.add(second);
        shared.death(second, other);
        RaidLedger stranger = RaidLedger.load(ledger.save());
        stranger.death(UUID.randomUUID(), killer);
        RaidLedger outsider = RaidLedger.load(ledger.save());
        outsider.members.add(second);
        outsider.death(second, UUID.randomUUID());
        assertTrue(skipped.invalid && empty.invalid && stranger.invalid && outsider.invalid);
        assertNull(shared.winner(), "two killers");
    }

    @Test
    void theGateOpensOnEveryOtherAdvancementAndThenDeliversWhatWasQueued() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        // passGate opens the gate for the main player. fresh gets every advancement except
        // village_prince and is still not ready, so that one advancement is required.
        passGate(player);
        AdvancementHolder village = server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", "village_prince"));
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), "Other");
        for (AdvancementHolder advancement : server.getAdvancements().getAllAdvancements()) {
            if (advancement != village) {
                advancement.value().criteria().forEach(criterion -> fresh.getAdvancements().award(advancement, criterion));
            }
        }
        assertFalse(EndgameGate.ready(fresh), "village_prince is missing");
        // Spectator mode keeps ready false even after passGate.
        player.setGameMode(GameType.SPECTATOR);
        assertFalse(EndgameGate.ready(player));
        // This queues one_man_army for the player while the gate is shut.
        EndgameData.get(server).queue(player.getUUID(), "one_man_army");
        // a five-wave raid won with no kill of the player's, while the gate is shut
        RaidLedger pacifist = new RaidLedger(UUID.randomUUID());
        // Setting wave to 5 directly, with no members or deaths, makes a finished raid in which
        // the player killed nothing.
        pacifist.wave = 5;
        pacifist.eligible.add(player.getUUID());
        EndgameRaidRewards.record(village(server.overworld(), new BlockPos(4, 64, 4), new CompoundTag()), pacifist, true);
        TestWorld.tick(server, 20);
        // The queued rewards are held back while the player is a spectator.
        assertTrue(done(player, "one_man_army").isEmpty());

        player.setGameMode(GameType.SURVIVAL);
        // Back in survival, 20 ticks deliver both awards plus endgame_unlocked, and the pending
        // queue ends up empty.
        TestWorld.tick(server, 20);
        assertEquals(Set.of("completed"), done(player, "one_man_army"));
        assertEquals(Set.of("completed"), done(player, "one_man_not_warrior"));
        assertEquals(Set.of("all_previous"), done(player, "endgame_unlocked"));
        assertTrue(EndgameData.get(server).pending.isEmpty());
    }

    /** Carries the mob by moves of at most 16 blocks to the height. */
    static void carry(Mob mob, double y) {
        // Each step is clamped to at most 15 blocks. From y 64 to 200, for example, nine steps of
        // 15 reach 199, then one step of 1 ends the loop within the 0.001 tolerance.
        while (Math.abs(mob.getY() - y) > 0.001) {
            mob.move(MoverType.SELF, new Vec3(0, Math.max(-15, Math.min(15, y - mob.getY())), 0));
        }
    }

    @Test
    void aLeaderCarriedToTheTopAndThenTheBottomInOneDayMakesItsReadyPlayerWantedUnlessItWasPutSomewhere() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.HUNTER_FACTION, 1);
        passGate(player);
        // Three hunter leaders take different routes. leader is carried in steps the whole way,
        // moved jumps by setPos, and teleported takes one 40-block move.
        Mob leader = tagged(level, ModEntities.HUNTER.get().create(level), 4.5, "vco_hunter_patrol_leader");
        Mob moved = tagged(level, ModEntities.HUNTER.get().create(level), 6.5, "vco_hunter_patrol_leader");
        Mob teleported = tagged(level, ModEntities.HUNTER.get().create(level), 8.5, "vco_hunter_patrol_leader");

        carry(leader, 200);
        carry(moved, 200);
        carry(teleported, 200);
        // The player waits near the top, at y 310, while the leader is carried up.
        player.setPos(0.5, 310, 0.5);
        carry(leader, 319.5);
        // Reaching 319.5 marks top in the leader's WantedEndgame tag.
        assertTrue(leader.getPersistentData().getCompound(WantedEndgame.TAG).getBoolean("top"));
        // setPos changes the position outside move. This leader ends flagged
        // vco_endgame_position_invalid and without the tag.
        moved.setPos(6.5, 260, 0.5);
        // One 40-block move, longer than carry's 15-block steps, leaves this leader without the
        // tag.
        teleported.move(MoverType.SELF, new Vec3(0, 40, 0));
        // Carrying down to -60 completes the run. The player gets wanted, and the leader's tag is
        // removed.
        carry(leader, -60);
        TestWorld.tick(server, 20);

        assertEquals(Set.of("completed"), done(player, "wanted"));
        assertFalse(leader.getPersistentData().contains(WantedEndgame.TAG));
        assertTrue(moved.getPersistentData().getBoolean("vco_endgame_position_invalid") && !moved.getPersistentData().contains(WantedEndgame.TAG));
        assertFalse(teleported.getPersistentData().contains(WantedEndgame.TAG));
    }

    @Test
    void hurtingAPatrolLeaderSetsItsOwnEscortsOnThePlayer() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // Two vampire patrols stand apart, each with a leader and an escort. Only the escort of
        // the hurt leader may react.
        Mob leader = tagged(level, ModEntities.VAMPIRE.get().create(level), 10.5, "vco_vampire_patrol_leader");
        Mob escort = tagged(level, ModEntities.VAMPIRE.get().create(level), 14.5, "vco_vampire_patrol_elite_escort");
        Mob otherLeader = tagged(level, ModEntities.VAMPIRE.get().create(level), 40.5, "vco_vampire_patrol_leader");
        Mob otherEscort = tagged(level, ModEntities.VAMPIRE.get().create(level), 38.5, "vco_vampire_patrol_escort");

        leader.hurt(TestWorld.hit("player_attack", player), 2);

        // The hurt leader's own escort targets the player, while the other patrol's leader and
        // escort keep no target.
        assertSame(player, escort.getTarget());
        assertNull(otherEscort.getTarget());
        assertNull(otherLeader.getTarget());
    }
}
