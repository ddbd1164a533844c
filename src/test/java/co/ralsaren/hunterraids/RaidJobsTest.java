/*
 * Tests the raid flow around a totem. A mob carrying a bad omen effect starts a capture, waves
 * spawn and are tracked through persistent-data tags, and the capture then ends, restarts,
 * survives a reload or is torn down. Static helpers build a totem from a saved tag, write a
 * bad-omen capture tag, pass the endgame gate, read an advancement's completed criteria, list one
 * wave's living raiders and read the boss bar title; several of them are public for other tests.
 * Time moves only through TestWorld.tick. Raid state is read from totem getters, saved tags,
 * RaidLifecycle.wave, EndgameData and chat messages.
 */
package co.ralsaren.hunterraids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.endgame.EndgameData;
import co.ralsaren.totem.TotemStore;
import co.ralsaren.warfare.RaidLifecycle;
import co.ralsaren.warfare.WarfareUnits;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.werewolves.api.WReference;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Start;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class RaidJobsTest {
    public static TotemBlockEntity village(ServerLevel level, BlockPos pos, CompoundTag state) {
        // Flags 3 both notify neighbours and send the change to clients. The block entity is then
        // cast to TotemBlockEntity and given the tag. An empty tag leaves a neutral village; a
        // controlling entry gives it an owner.
        level.setBlock(pos, ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
        TotemBlockEntity totem = (TotemBlockEntity) level.getBlockEntity(pos);
        totem.loadWithComponents(state, level.registryAccess());
        return totem;
    }

    /** A bad omen capture by the faction running, with the capture time left. */
    public static CompoundTag omenCapture(IFaction<?> faction, int timeLeft) {
        CompoundTag tag = new CompoundTag();
        // The capturing faction is stored as its id string; timeLeft becomes captureDuration, and
        // the omen level starts at 1.
        tag.putString("capturing", faction.getID().toString());
        tag.putInt("captureDuration", timeLeft);
        tag.putInt("badOmenLevel", 1);
        return tag;
    }

    /** Everything the endgame gate asks of the player, the endgame's own advancements left out. */
    public static void passGate(ServerPlayer player) {
        // Awards every criterion of every loaded advancement in any namespace, except the five
        // endgame ones, which are matched by path alone.
        for (AdvancementHolder advancement : player.getServer().getAdvancements().getAllAdvancements()) {
            // Because the match is by path only, an advancement in another namespace with one of
            // these paths is also skipped.
            if (!List.of("endgame_unlocked", "one_man_army", "three_banners", "one_man_not_warrior", "wanted").contains(advancement.id().getPath())) {
                advancement.value().criteria().forEach(criterion -> player.getAdvancements().award(advancement, criterion));
            }
        }
    }

    public static Set<String> done(ServerPlayer player, String path) {
        AdvancementHolder advancement = player.getServer().getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", path));
        Set<String> criteria = new LinkedHashSet<>();
        // Completed criterion names are copied in the order the progress yields them; an
        // advancement never started gives an empty set.
        player.getAdvancements().getOrStartProgress(advancement).getCompletedCriteria().forEach(criteria::add);
        return criteria;
    }

    static List<Mob> raiders(ServerLevel level, int wave) {
        // A wave's raiders are living mobs flagged as raid aggressors whose wave tag equals the
        // number. A missing wave tag reads as 0, so wave 0 would match untagged aggressors.
        return level.getAllEntities().stream().filter(e -> e instanceof Mob && e.isAlive() && e.getPersistentData().getBoolean("vco_raid_aggressor")
                && e.getPersistentData().getInt("vco_raid_wave") == wave).map(Mob.class::cast).toList();
    }

    static String bossTitle(TotemBlockEntity totem) throws ReflectiveOperationException {
        // captureInfo is a private field of the totem, so it is opened by reflection. If it is
        // absent, getDeclaredField throws, and the test propagates the exception.
        Field bar = TotemBlockEntity.class.getDeclaredField("captureInfo");
        bar.setAccessible(true);
        return ((ServerBossEvent) bar.get(totem)).getName().getString();
    }

    @Test
    void anOmenCarrierStartsTheCaptureOfAVillageItsFactionDoesNotHoldAndLosesItsOmen() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        CompoundTag hunterVillage = new CompoundTag();
        hunterVillage.putString("controlling", VReference.HUNTER_FACTION.getID().toString());
        TotemBlockEntity held = village(level, new BlockPos(-300, 64, 0), hunterVillage);
        // Advanced hunter, vampire and werewolf carriers go to three neutral villages, and a
        // second advanced hunter goes to the hunter-held village.
        Mob[] carriers = {ModEntities.ADVANCED_HUNTER.get().create(level), ModEntities.ADVANCED_VAMPIRE.get().create(level),
                AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level), ModEntities.ADVANCED_HUNTER.get().create(level)};
        List<TotemBlockEntity> totems = new ArrayList<>();
        for (int i = 0; i < carriers.length; i++) {
            // The first three carriers get new empty villages 300 blocks apart on X; the fourth
            // uses the hunter village at X -300.
            totems.add(i < 3 ? village(level, new BlockPos(i * 300, 64, 0), new CompoundTag()) : held);
            // Each carrier stands 3.5 blocks from its totem on both X and Z.
            carriers[i].moveTo(totems.get(i).getBlockPos().getX() + 3.5, 64, 3.5, 0, 0);
            level.addFreshEntity(carriers[i]);
        }
        carriers[0].addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, 6000, 6));
        carriers[1].addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_VAMPIRE, 6000, 0));
        carriers[2].addEffect(new MobEffectInstance(de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF, 6000, 2));
        carriers[3].addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, 6000, 0));

        // One second of ticks lets each carrier's omen take effect at its village.
        TestWorld.tick(server, 20);

        assertSame(VReference.HUNTER_FACTION, totems.get(0).getCapturingFaction());
        assertSame(VReference.VAMPIRE_FACTION, totems.get(1).getCapturingFaction());
        assertSame(WReference.WEREWOLF_FACTION, totems.get(2).getCapturingFaction());
        // The omen is consumed when the capture starts; the first vampire's omen is not checked
        // here.
        assertFalse(carriers[0].hasEffect(ModEffects.BAD_OMEN_HUNTER));
        assertFalse(carriers[2].hasEffect(de.teamlapen.werewolves.core.ModEffects.BAD_OMEN_WEREWOLF));
        // the advanced werewolf is a capture entity: the raid's ledger takes it as a member
        assertTrue(EndgameData.get(server).raids.get("minecraft:overworld|" + totems.get(2).getBlockPos().asLong()).members.contains(carriers[2].getUUID()));
        assertNull(held.getCapturingFaction(), "a village of the carrier's own faction is left alone");
        // At a village of its own faction the carrier starts nothing and keeps its omen.
        assertTrue(carriers[3].hasEffect(ModEffects.BAD_OMEN_HUNTER));

        // a second carrier of the same faction strengthens the running capture
        AdvancedVampireEntity second = ModEntities.ADVANCED_VAMPIRE.get().create(level);
        // Placed beside the vampire village's totem at X 300.
        second.moveTo(303.5, 64, 3.5, 0, 0);
        second.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_VAMPIRE, 6000, 1));
        level.addFreshEntity(second);
        TestWorld.tick(server, 20);
        assertFalse(second.hasEffect(ModEffects.BAD_OMEN_VAMPIRE));
        CompoundTag saved = totems.get(1).saveWithoutMetadata(level.registryAccess());
        // The level saved in the totem's tag rises from 1 to 3 once the second carrier's omen,
        // amplifier 1, is absorbed.
        assertEquals(3, saved.getInt("badOmenLevel"));

        // the werewolf raid's wave line reaches a player in the village in English
        ServerPlayer player = TestWorld.player(server);
        // The player moves next to the werewolf village at X 600 and then waits 400 ticks for the
        // first wave announcement.
        player.moveTo(603.5, 64, 3.5, 0, 0);
        TestWorld.tick(server, 400);
        // Only the start of the line is matched, since the raider count in parentheses varies.
        assertTrue(TestWorld.messages(player).stream().anyMatch(line -> line.startsWith("§6[VCO] Werewolves — wave 1/5 (")), TestWorld.messages(player).toString());
    }

    @Test
    void aFiveWaveRaidGrowsAndEscalatesItsWavesAndEndsAsADefendersWinOnceTheFieldIsClearForTheLoneKiller() throws Exception {
        TestWorld.marker(true);
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.VAMPIRE_FACTION, 1);
        // The gate is passed first so this raid can earn the endgame advancements.
        passGate(player);
        TotemBlockEntity totem = village(level, new BlockPos(4, 64, 4), new CompoundTag());
        AdvancedHunterEntity carrier = ModEntities.ADVANCED_HUNTER.get().create(level);
        carrier.moveTo(8.5, 64, 8.5, 0, 0);
        carrier.addEffect(new MobEffectInstance(ModEffects.BAD_OMEN_HUNTER, 6000, 1));
        level.addFreshEntity(carrier);
        List<Integer> sizes = new ArrayList<>();
        Set<String> titles = new LinkedHashSet<>();
        List<Long> waveTicks = new ArrayList<>();
        long clearedAt = 0;
        // Runs for at least 3 seconds and at most 200, stopping once no capture is running.
        for (int second = 0; second < 200 && (second < 3 || totem.getCapturingFaction() != null); second++) {
            TestWorld.tick(server, 20);
            titles.add(bossTitle(totem));
            // Looks for the next expected wave, number sizes.size() + 1; seconds without it are
            // skipped.
            List<Mob> wave = raiders(level, sizes.size() + 1);
            if (wave.isEmpty()) {
                continue;
            }
            // Ticks from the last clearing to this wave's arrival; for the first wave clearedAt is
            // 0, so it is game time since the start.
            waveTicks.add(level.getGameTime() - clearedAt);
            sizes.add(wave.size());
            int number = sizes.size();
            // Waves 1 and 2 may contain only basic hunters.
            assertTrue(number > 2 || wave.stream().allMatch(mob -> mob.getType() == ModEntities.HUNTER.get()), "no advanced unit before wave 3");
            if (number == 1) {
                // Wave 1 (3 raiders) has its first raider dropped to Y 43 and its second to Y 50.
                // A second later the deeper one must be back at Y 64 or above, while the other
                // stays where it was.
                wave.get(0).setPos(wave.get(0).getX(), 43, wave.get(0).getZ());
                wave.get(1).setPos(wave.get(1).getX(), 50, wave.get(1).getZ());
                TestWorld.tick(server, 20);
                assertTrue(wave.get(0).getY() >= 64, "a raider stuck 21 blocks down is brought up");
                assertEquals(50, wave.get(1).getY(), "one 14 blocks down is left");
            }
            if (number == 4) {
                assertTrue(wave.stream().allMatch(mob -> mob.getPersistentData().getBoolean("vco_elite")));
            }
            if (number >= 4) {
                assertTrue(wave.stream().anyMatch(mob -> mob.getPersistentData().getBoolean("vco_banner_troop")));
            }
            if (number == 5) {
                assertEquals(1, wave.stream().filter(mob -> mob.getPersistentData().getBoolean("vco_commander")).count());
                assertTrue(wave.stream().anyMatch(mob -> mob.getType() == ModEntities.ADVANCED_HUNTER.get()));
                // Runs the test command that prints the solo status line checked after the loop.
                standin.Start.runCommand(server, "/vco_test solo_raid_status");
            }
            // Every living, non-player hunter-faction entity, raiders and carrier alike, takes
            // 1000 damage credited to the player, which clears the field for the next wave.
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof LivingEntity living && !(entity instanceof ServerPlayer) && living.isAlive()
                        && VReference.HUNTER_FACTION.equals(VampirismAPI.factionRegistry().getFaction(living))) {
                    living.hurt(TestWorld.hit("player_attack", player), 1000);
                }
            }
            // The clearing time is the starting point for the next wave's waiting time.
            clearedAt = level.getGameTime();
        }
        // Extra ticks let the end of the raid settle before the checks.
        TestWorld.tick(server, 40);
        TestWorld.marker(false);

        // Wave 5, for example: base 7, plus 1 for omen level 2, plus 1 more gives 9.
        assertEquals(List.of(3, 4, 5, 6, 9), sizes, "BASE 2,3,4,5,7 with half the omen level 2, and one more on wave 5");
        // The first wave comes at least 100 ticks in; each later wave comes at least 200 ticks
        // after the field was cleared.
        assertTrue(waveTicks.get(0) >= 100 && waveTicks.subList(1, 5).stream().allMatch(ticks -> ticks >= 200), waveTicks.toString());
        // Titles are collected once a second into a LinkedHashSet, so each distinct title appears
        // once, in first-seen order.
        assertEquals(List.of("Village capture", "Hunter raid • preparing", "Hunter raid • Wave 1/5", "Hunter raid • Wave 2/5",
                "Hunter raid • Wave 3/5", "Hunter raid • Wave 4/5", "Hunter raid • Wave 5/5"), new ArrayList<>(titles));
        List<String> chat = TestWorld.messages(player);
        assertTrue(chat.contains("§6[VCO] The raid has begun. The first wave is approaching...") && chat.contains("§6[VCO] Hunters — wave 5/5 (9 raiders)"));
        // Only the prefix is matched, since the rest of the status line varies.
        assertTrue(chat.stream().anyMatch(line -> line.startsWith("VCO SOLO | VALID | wave 5/5 | aggressors 28 | dead 19 |")), chat.toString());
        assertTrue(chat.contains("The capture of the village was given up; it stays with its faction"));
        // Although every raider died, the capture is dropped, no faction takes the village, and
        // wave -1 means no raid is running.
        assertNull(totem.getCapturingFaction());
        assertNull(totem.getControllingFaction());
        assertEquals(-1, RaidLifecycle.wave(totem));
        assertEquals(Set.of("completed"), done(player, "one_man_army"));
        assertEquals(Set.of("all_previous"), done(player, "endgame_unlocked"));
        assertEquals(Set.of("hunter", "vampire"), done(player, "three_banners"));
    }

    @Test
    void theCaptureIsNeitherGivenUpBetweenWavesNorWonOverAnEmptyField() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // A hunter capture with 6000 ticks left, with the player standing near the totem.
        TotemBlockEntity waiting = village(level, new BlockPos(4, 64, 4), omenCapture(VReference.HUNTER_FACTION, 6000));
        // 140 ticks is enough for wave 1 to appear, as in the other tests.
        TestWorld.tick(server, 140);
        // The first wave is removed and the player moved 500 blocks away; even after ABORT_DELAY +
        // 100 ticks the capture must still be running.
        raiders(level, 1).forEach(Entity::discard);
        player.setPos(500.5, 64, 0.5);
        TestWorld.tick(server, TotemBlockEntity.ABORT_DELAY + 100);
        assertSame(VReference.HUNTER_FACTION, waiting.getCapturingFaction(), "no wave came, yet the capture waits for it");

        player.setPos(1000.5, 64, 0.5);
        // A vampire capture with only 40 ticks left, beside the player at X 1000.
        TotemBlockEntity empty = village(level, new BlockPos(1004, 64, 4), omenCapture(VReference.VAMPIRE_FACTION, 40));
        TestWorld.tick(server, 60);
        assertSame(VReference.VAMPIRE_FACTION, empty.getCapturingFaction());
        assertNull(empty.getControllingFaction(), "the time is up, but no attacker holds the field");
        // Two more 60-tick steps let wave 1 spawn and hold the field, after which the capture is
        // won.
        TestWorld.tick(server, 60);
        TestWorld.tick(server, 60);
        assertSame(VReference.VAMPIRE_FACTION, empty.getControllingFaction(), "wave 1 holds it, and takes it");
    }

    @Test
    void aRaidSeenAfreshTakesUpTheWaveSavedForItsTotemButANewCaptureStartsAtWaveOne() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        TotemBlockEntity totem = village(level, new BlockPos(4, 64, 4), omenCapture(VReference.HUNTER_FACTION, 6000));
        // A wave saved in the per-village tag of the TotemStore, keyed by the totem's packed
        // position, is taken up when the raid is first seen.
        TotemStore.get(level).village(totem.getBlockPos().asLong()).putInt("VcoRaidWave", 3);
        TestWorld.tick(server, 20);
        assertEquals(3, RaidLifecycle.wave(totem));

        // it ends while no player is near, and the same faction comes again
        TestWorld.player(server).setPos(500.5, 64, 0.5);
        // The raid is ended while the player is 500 blocks away.
        totem.abortCapture();
        TestWorld.tick(server, 40);
        // A fresh omen tag starts a new capture for the same faction, which must begin at wave 1
        // rather than resume at 3.
        totem.loadWithComponents(omenCapture(VReference.HUNTER_FACTION, 6000), level.registryAccess());
        TestWorld.player(server).setPos(0.5, 64, 0.5);
        TestWorld.tick(server, 140);
        assertEquals(1, RaidLifecycle.wave(totem));
        assertFalse(raiders(level, 1).isEmpty());
    }

    @Test
    void aRaidGoesOnAfterARestartWithItsLivingRaidersHoldingBackTheNextWave(@TempDir Path folder) {
        // A TestWorld server is started and stopped first; Start.startServer then opens its own
        // save in the temporary folder.
        Start.stopServer(TestWorld.start());
        MinecraftServer server = Start.startServer(Start.SEED, folder);
        village(server.overworld(), new BlockPos(4, 64, 4), omenCapture(VReference.HUNTER_FACTION, 6000));
        TestWorld.tick(server, 140);
        int first = raiders(server.overworld(), 1).size();
        Start.stopServer(server);

        // The restart opens the same folder, so the saved raiders come back with their raid tags.
        server = Start.startServer(Start.SEED, folder);
        TestWorld.tick(server, 400);
        // After 400 ticks the same number of wave 1 raiders are alive, and since they still live,
        // no wave 2 has come.
        assertTrue(first > 0 && raiders(server.overworld(), 1).size() == first, "the raiders loaded are still the raid's");
        assertEquals(List.of(), raiders(server.overworld(), 2));
        Start.stopServer(server);
    }

    @Test
    void raidMobsAreClearedWhenTheCaptureEndsOrWhenTheyJoinAWorldWhereItIsOver() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        TotemBlockEntity totem = village(level, new BlockPos(4, 64, 4), omenCapture(VReference.HUNTER_FACTION, 6000));
        TestWorld.tick(server, 140);
        Mob raider = raiders(level, 1).get(0);
        // Making the raider elite raises its maximum health to 60; after cleanup it is back at 20.
        WarfareUnits.elite(raider, true);
        // Saved while still tagged, so it can be brought back after the raid is over.
        CompoundTag saved = raider.saveWithoutId(new CompoundTag());
        assertEquals(60, raider.getMaxHealth());

        // Removing the totem block ends the capture, which strips the raid tags and elite health
        // from living raiders.
        level.setBlock(totem.getBlockPos(), Blocks.AIR.defaultBlockState(), 3);

        assertTrue(TestWorld.messages(TestWorld.player(server)).contains("The totem broke: the capture of the village ended"));
        assertFalse(raider.getPersistentData().getBoolean("vco_raid_aggressor") || raider.getPersistentData().getBoolean("vco_commander"));
        assertEquals(20, raider.getMaxHealth());
        // The totem is placed back, so the raid key's position holds a totem again but no running
        // raid.
        level.setBlock(totem.getBlockPos(), ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
        Mob returning = ModEntities.HUNTER.get().create(level);
        returning.load(saved);
        // A fresh UUID lets the copy join alongside the original; on joining, its raid key and
        // commander tag must be stripped.
        returning.setUUID(java.util.UUID.randomUUID());
        level.addFreshEntity(returning);
        assertFalse(returning.getPersistentData().contains("vco_raid_key") || returning.getPersistentData().contains("vco_commander"));
    }

    @Test
    void commandersRallyRageAndHealByFaction() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        // commander tags the mob as an aggressor and commander under raidKey and spawns it at 2.5,
        // 64, 0.5.
        Mob hunter = commander(level, ModEntities.HUNTER.get().create(level));
        Mob ally = ModEntities.HUNTER.get().create(level);
        // An ally with the same raid key but no commander tag, 2 blocks from the commanders.
        ally.getPersistentData().putBoolean("vco_raid_aggressor", true);
        ally.getPersistentData().putString("vco_raid_key", raidKey(level));
        ally.moveTo(4.5, 64, 0.5, 0, 0);
        level.addFreshEntity(ally);
        hunter.setTarget(player);
        AdvancedWerewolfEntity werewolf = (AdvancedWerewolfEntity) commander(level, AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(level));
        // Half health is above the 40% threshold, so no rage yet.
        werewolf.setHealth(werewolf.getMaxHealth() * 0.5F);
        Mob vampire = commander(level, ModEntities.VAMPIRE.get().create(level));
        TestWorld.tick(server, 20);

        assertTrue(ally.hasEffect(MobEffects.DAMAGE_BOOST) && ally.hasEffect(MobEffects.DAMAGE_RESISTANCE));
        assertFalse(werewolf.hasEffect(MobEffects.DAMAGE_BOOST), "rage waits for 40% health");
        // At 30% health rage applies, with amplifier 1.
        werewolf.setHealth(werewolf.getMaxHealth() * 0.3F);
        TestWorld.tick(server, 20);
        assertEquals(1, werewolf.getEffect(MobEffects.DAMAGE_BOOST).getAmplifier());
        // The vampire heals from damage it deals: 8 to the player takes it from 10 to 12, and 20
        // to the ally only from 12 to 16.
        vampire.setHealth(10);
        player.hurt(TestWorld.hit("player_attack", vampire), 8);
        assertEquals(12, vampire.getHealth(), 0.001);
        ally.hurt(TestWorld.hit("player_attack", vampire), 20);
        assertEquals(16, vampire.getHealth(), 0.001, "at most 4 a hit");
    }

    /** The key of a raid on a totem of this level, at a place with no totem (so joining keeps it). */
    public static String raidKey(ServerLevel level) {
        // The origin at Y 64, packed with asLong, after the dimension's location and a colon.
        return level.dimension().location() + ":" + new BlockPos(0, 64, 0).asLong();
    }

    static Mob commander(ServerLevel level, Mob mob) {
        // Flags are set before addFreshEntity, so they are already present when the mob joins.
        mob.getPersistentData().putBoolean("vco_raid_aggressor", true);
        mob.getPersistentData().putBoolean("vco_commander", true);
        mob.getPersistentData().putString("vco_raid_key", raidKey(level));
        mob.moveTo(2.5, 64, 0.5, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void theBellMarksAggressorsAndColoursDefendersGreenFor200TicksDuringAnOmenRaid() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = TestWorld.player(server);
        FactionPlayerHandler.get(player).setFactionAndLevel(VReference.VAMPIRE_FACTION, 1);
        CompoundTag state = omenCapture(VReference.HUNTER_FACTION, 6000);
        // The village is held by vampires while a hunter capture runs, so vampires defend it.
        state.putString("controlling", VReference.VAMPIRE_FACTION.getID().toString());
        village(level, new BlockPos(4, 64, 4), state);
        BlockPos bell = new BlockPos(2, 64, 2);
        level.setBlock(bell, Blocks.BELL.defaultBlockState(), 3);
        // A vampire mob standing inside the village, counted as a defender.
        Mob defender = ModEntities.VAMPIRE.get().create(level);
        defender.moveTo(6.5, 64, 6.5, 0, 0);
        level.addFreshEntity(defender);
        TestWorld.tick(server, 140);
        Mob raider = raiders(level, 1).get(0);

        // The player rings the bell by using the main hand on the bell block's top face.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(2.5, 64.5, 2.5), Direction.UP, bell, false));

        // Glowing is read from the saved entity tag.
        assertTrue(raider.saveWithoutId(new CompoundTag()).getBoolean("Glowing"));
        assertTrue(defender.saveWithoutId(new CompoundTag()).getBoolean("Glowing"));
        // Defenders join the vco_raid_defenders team, which gives the green colour; raiders glow
        // without any team.
        assertEquals("vco_raid_defenders", level.getScoreboard().getPlayersTeam(defender.getScoreboardName()).getName());
        assertNull(level.getScoreboard().getPlayersTeam(raider.getScoreboardName()));
        // After 200 ticks the glow ends for both sides and the defender leaves the team.
        TestWorld.tick(server, 200);
        assertFalse(raider.saveWithoutId(new CompoundTag()).getBoolean("Glowing") || defender.saveWithoutId(new CompoundTag()).getBoolean("Glowing"));
        assertNull(level.getScoreboard().getPlayersTeam(defender.getScoreboardName()));
    }
}
