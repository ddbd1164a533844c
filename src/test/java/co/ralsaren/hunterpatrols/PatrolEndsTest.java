/*
 * Tests how patrols end. Killing a leader grants that faction's bad omen and advancements,
 * promoted elite escorts get banners and hidden omens, werewolf packs burn by day outside their
 * forest, and every third stop purges patrols. patrol and members from PatrolSpawnTest spawn a
 * patrol for a day time and index and list its mobs. kill, criteria and amplifier here deal lethal
 * damage, read completed criteria of a vco_hunter_raids advancement, and read an omen that must be
 * visible and long-lived.
 */
package co.ralsaren.hunterpatrols;

import static co.ralsaren.hunterpatrols.PatrolSpawnTest.members;
import static co.ralsaren.hunterpatrols.PatrolSpawnTest.patrol;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.endgame.WantedEndgame;
import co.ralsaren.warfare.WarfareFactions;
import co.ralsaren.warfare.WarfareUnits;

import de.teamlapen.vampirism.core.ModEffects;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.storage.LevelResource;
import standin.Start;

class PatrolEndsTest {
    private static void kill(Mob mob, ServerPlayer player) {
        // A null player gives generic damage with no attacker; 10000 damage kills in one hit.
        mob.hurt(TestWorld.hit(player == null ? "generic" : "player_attack", player), 10000);
    }

    private static List<String> criteria(ServerPlayer player, String advancement) {
        List<String> done = new ArrayList<>();
        player.getAdvancements().getOrStartProgress(player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", advancement)))
                .getCompletedCriteria().forEach(done::add);
        return done;
    }

    private static int amplifier(ServerPlayer player, Holder<MobEffect> omen) {
        MobEffectInstance effect = player.getEffect(omen);
        // The omen must be visible and last over 100000 ticks, or the test fails before the
        // amplifier is read.
        assertTrue(effect.isVisible() && effect.getDuration() > 100_000, "a visible omen of 100 minutes");
        return effect.getAmplifier();
    }

    @Test
    void killingPatrolsGivesTheFactionsOmenUpToFourAndTheAdvancements() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        // Index 0 at time 1000 yields a hunter patrol. Indices 1 and 2 at 14000 yield vampire and
        // werewolf patrols, as the omens checked below show.
        Mob hunter = patrol(server, 1000, 0);
        kill(hunter, player);
        assertEquals(0, amplifier(player, ModEffects.BAD_OMEN_HUNTER));
        assertEquals(List.of("kill_leader"), criteria(player, "voluntary_exile"));
        assertEquals(List.of("hunter_patrol"), criteria(player, "great_killing"));
        // The player starts at amplifier 3. The next leader kill raises it to 4, and a third kill
        // leaves it at 4.
        player.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, 1000, 3));
        kill(patrol(server, 1000, 0), player);
        assertEquals(4, amplifier(player, ModEffects.BAD_OMEN_HUNTER));
        Mob third = patrol(server, 1000, 0);
        kill(third, player);
        assertEquals(4, amplifier(player, ModEffects.BAD_OMEN_HUNTER), "capped at four");
        // Killing the remaining members completes patrol_1.
        members(third).forEach(mob -> kill(mob, player));
        assertTrue(criteria(player, "patrol_hunter").contains("patrol_1"), "the whole patrol fell");

        kill(patrol(server, 14000, 1), player);
        assertEquals(0, amplifier(player, ModEffects.BAD_OMEN_VAMPIRE));
        Mob werewolf = patrol(server, 14000, 2);
        kill(werewolf, player);
        assertEquals(0, amplifier(player, de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF));
        assertTrue(criteria(player, "great_killing").contains("werewolf_patrol"));
        player.addEffect(new MobEffectInstance(de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF, 1000, 4));
        kill(patrol(server, 14000, 2), player);
        assertEquals(4, amplifier(player, de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF), "capped at four");

        // The banner built with argument 1 counts as the vampire entry; 40 ticks pass before the
        // criterion is read.
        player.getInventory().add(WarfareFactions.banner(server.overworld(), 1));
        TestWorld.tick(server, 40);
        assertEquals(List.of("vampire"), criteria(player, "banner_collection"));
    }

    @Test
    void promotedEliteEscortsCarryTheBannerAndTheirKillGivesTheOmen() {
        MinecraftServer server = TestWorld.start();
        ServerPlayer player = TestWorld.player(server);
        Mob leader = patrol(server, 1000, 0);
        List<Mob> escorts = members(leader).stream().filter(mob -> mob != leader).toList();
        // Promotion is not certain on each call, so it is retried up to 20000 times until the
        // first escort carries the elite tag.
        for (int i = 0; i < 20_000 && !escorts.getFirst().getPersistentData().contains("vco_hunter_patrol_elite_escort"); i++) {
            EliteVillageHelper.maybePromoteEscorts(server.overworld(), leader, true);
        }
        List<Mob> elites = escorts.stream().filter(mob -> mob.getPersistentData().getBoolean("vco_hunter_patrol_elite_escort")).toList();
        // Five escorts become elites when the patrol has at least five, otherwise three.
        assertEquals(escorts.size() >= 5 ? 5 : 3, elites.size());
        for (Mob elite : elites) {
            assertTrue(WarfareUnits.matchingBanner(elite.getItemBySlot(EquipmentSlot.HEAD), leader.getItemBySlot(EquipmentSlot.HEAD)));
            assertTrue(elite.hasEffect(ModEffects.BAD_OMEN_HUNTER) && !elite.getEffect(ModEffects.BAD_OMEN_HUNTER).isVisible());
        }
        // The first elite kill gives amplifier 0 and the second raises it to 1.
        kill(elites.getFirst(), player);
        assertEquals(0, amplifier(player, ModEffects.BAD_OMEN_HUNTER));
        kill(elites.getLast(), player);
        assertEquals(1, amplifier(player, ModEffects.BAD_OMEN_HUNTER));
    }

    @Test
    void werewolfPatrolsBurnByDayOutsideTheForestAndDieAfterFifteenSeconds() {
        MinecraftServer server = TestWorld.start();
        Mob leader = patrol(server, 14000, 2);
        List<Mob> pack = members(leader);
        TestWorld.tick(server, 40);
        // At night, time 14000, no mob burns and no dayburn start is recorded.
        assertTrue(pack.stream().allMatch(Mob::isAlive) && !leader.getPersistentData().contains("vco_dayburn_start"), "not at night");
        server.overworld().setDayTime(1000);
        server.overworld().setBiome(de.teamlapen.werewolves.core.ModBiomes.WEREWOLF_FOREST);
        // By day inside the werewolf forest, 400 ticks pass with no fire and no dayburn start.
        TestWorld.tick(server, 400);
        assertTrue(pack.stream().allMatch(mob -> mob.isAlive() && mob.saveWithoutId(new CompoundTag()).getInt("Fire") <= 0)
                && !leader.getPersistentData().contains("vco_dayburn_start"), "no burn in the werewolf forest");
        server.overworld().setBiome(net.minecraft.world.level.biome.Biomes.PLAINS);
        // Fifteen seconds is 300 ticks at 20 per second. After 280 ticks in the plains all mobs
        // burn, and after 40 more (320 in all) none is alive.
        TestWorld.tick(server, 280);
        assertTrue(pack.stream().allMatch(mob -> mob.isAlive() && mob.saveWithoutId(new CompoundTag()).getInt("Fire") > 0), "burning");
        TestWorld.tick(server, 40);
        assertTrue(pack.stream().noneMatch(Mob::isAlive), "dead after 300 ticks");
    }

    @Test
    void everyThirdStopPurgesTheLoadedPatrolsButNotAWantedLeader(@TempDir Path folder) throws IOException {
        TestWorld.start();
        for (int stop = 1; stop <= 3; stop++) {
            // Every start reuses the folder, so the counter file carries over from one stop to the
            // next.
            MinecraftServer server = Start.startServer(Start.SEED, folder);
            Mob leader = patrol(server, 1000, 0);
            List<Mob> patrol = members(leader);
            Mob wanted = patrol(server, 1000, 0);
            CompoundTag claim = new CompoundTag();
            claim.putUUID("owner", TestWorld.player(server).getUUID());
            // A WantedEndgame claim owned by the player keeps this leader from being purged.
            wanted.getPersistentData().put(WantedEndgame.TAG, claim);
            Start.stopServer(server);
            // The counter path comes from the world root of the server that was just stopped.
            Path counter = server.getWorldPath(LevelResource.ROOT).resolve("vco_hunter_patrols_exit_count.txt");
            // The counter reads 1, then 2, then 0 on the third stop, which is also the only stop
            // that removes the patrol.
            assertEquals(String.valueOf(stop % 3), Files.readString(counter));
            assertEquals(stop == 3, patrol.stream().allMatch(Mob::isRemoved), "purged on stop " + stop);
            assertFalse(wanted.isRemoved());
        }
    }
}
