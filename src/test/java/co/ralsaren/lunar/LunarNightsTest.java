/*
 * Checks what a night's lunar event changes in play: patrol quotas and patrol choice in
 * LunarPatrols, monster spawns, beds that refuse sleep, the lunar survivor advancement, and garlic
 * in a great hunt. Most tests build a world at the start of a night with MoonTintTest.night, often
 * once with no event (NONE) and once with an event, and compare the two runs. Counts come from
 * scanning all entities in the overworld.
 */
package co.ralsaren.lunar;

import static co.ralsaren.lunar.MoonTintTest.night;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.core.ModEffects;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Start;

class LunarNightsTest {
    private static long count(ServerLevel level, EntityType<?> type) {
        return level.getAllEntities().stream().filter(entity -> entity.getType() == type).count();
    }

    @Test
    void aBloodHuntBringsVampirePatrolsAtItsQuotaAndNoneOfTheUsualRoll() {
        // Runs the same 60 patrol checks with no event and in a blood hunt.
        for (LunarCycle.Event event : List.of(LunarCycle.Event.NONE, LunarCycle.Event.BLOOD_HUNT)) {
            MinecraftServer server = night(event);
            ServerPlayer player = TestWorld.player(server);
            int leaders = 0;
            for (int check = 0; check < 60; check++) {
                // Sets the player's tick count to one below a multiple of 3600 (3599, 7199 and so
                // on) before the single tick that follows.
                player.tickCount = 3600 * (check + 1) - 1;
                TestWorld.tick(server, 1);
                // Patrol leaders are found by the boolean "vco_vampire_patrol_leader" in the tag
                // WarfareFactions gives each entity.
                leaders += (int) server.overworld().getAllEntities().stream().filter(entity -> WarfareFactions.tag(entity).getBoolean("vco_vampire_patrol_leader")).count();
                // Clears every entity except the player after each check, so each leader is
                // counted once and the next check starts empty.
                server.overworld().getAllEntities().stream().filter(entity -> entity != player).forEach(Entity::discard);
            }
            // 60 checks at 15% against the usual 5% roll with a third of it for vampires.
            assertTrue(event == LunarCycle.Event.NONE ? leaders <= 3 : leaders >= 5, event + ": " + leaders);
        }
    }

    @Test
    void quotasFollowTheEventAndTheForest() {
        double third = 0.05 / 3;
        // With no event, each of the three entries is a third of 0.05. In the cases below, the
        // event's own entry takes its quota: 0.15 for GREAT_HUNT at index 0, 0.30 or 0.15 for
        // BLOOD_HUNT at index 1, and 0.30 for WOLF_MOON at index 2. The other entries change with
        // the flags.
        assertArrayEquals(new double[]{third, third, third}, LunarPatrols.chances(LunarCycle.Event.NONE, false, false, false), 1e-9);
        assertArrayEquals(new double[]{0.15, 0.5 / 3, 0.5 / 3}, LunarPatrols.chances(LunarCycle.Event.GREAT_HUNT, true, false, false), 1e-9);
        assertArrayEquals(new double[]{1.0 / 3, 0.30, 1.0 / 3}, LunarPatrols.chances(LunarCycle.Event.BLOOD_HUNT, true, true, false), 1e-9);
        assertArrayEquals(new double[]{2 * third, 0.15, 2 * third}, LunarPatrols.chances(LunarCycle.Event.BLOOD_HUNT, false, false, true), 1e-9);
        assertArrayEquals(new double[]{1.0 / 3, 1.0 / 3, 0.30}, LunarPatrols.chances(LunarCycle.Event.WOLF_MOON, true, false, true), 1e-9);
        double[] chances = {0.1, 0.2, 0.3};
        // choose walks the running sums 0.1, 0.3 and 0.6. A roll below 0.1 gives 0, from 0.1 up to
        // below 0.3 gives 1, from 0.3 up to below 0.6 gives 2, and 0.6 or more gives -1 for no
        // patrol.
        assertEquals(List.of(0, 1, 1, 2, -1), List.of(LunarPatrols.choose(0.05, chances), LunarPatrols.choose(0.1, chances),
                LunarPatrols.choose(0.29, chances), LunarPatrols.choose(0.59, chances), LunarPatrols.choose(0.6, chances)));
        assertTrue(LunarPatrols.suppressWolfDuplicate(TestWorld.player(night(LunarCycle.Event.WOLF_MOON))));
        assertFalse(LunarPatrols.suppressWolfDuplicate(TestWorld.player(night(LunarCycle.Event.BLOOD_HUNT))));
    }

    @Test
    void aBloodHuntFillsTheNightsMonsterCapMostlyWithVampires() {
        for (LunarCycle.Event event : List.of(LunarCycle.Event.NONE, LunarCycle.Event.BLOOD_HUNT)) {
            MinecraftServer server = night(event);
            server.overworld().setSpawnSettings(Start.monsters());
            // After 200 ticks, vampires and werewolf beasts together reach 70 in both runs, so
            // only their share changes.
            TestWorld.tick(server, 200);
            long vampires = count(server.overworld(), ModEntities.VAMPIRE.get());
            assertEquals(70, vampires + count(server.overworld(), de.teamlapen.werewolves.core.ModEntities.WEREWOLF_BEAST.get()));
            // One weight each against three to one, in groups twice as large.
            assertTrue(event == LunarCycle.Event.NONE ? vampires < 50 : vampires > 50, event + ": " + vampires);
        }
    }

    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        // Uses the empty hand on the top face of pos, hitting the centre of that face.
        return player.gameMode.useItemOn(player, player.serverLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    @Test
    void duringAnEventABedRefusesSleepWithTheEventsLine() {
        BlockPos bed = new BlockPos(3, 64, 3);
        // Loops over every event, including NONE, which must not block sleep.
        for (LunarCycle.Event event : LunarCycle.Event.values()) {
            MinecraftServer server = night(event);
            ServerPlayer player = TestWorld.player(server);
            server.overworld().setBlock(bed, Blocks.RED_BED.defaultBlockState(), 3);
            server.overworld().setBlock(bed.offset(1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
            InteractionResult onBed = use(player, bed);
            // The stone block beside the bed is a control: using it never fails, so only the bed
            // refuses.
            assertNotEquals(InteractionResult.FAIL, use(player, bed.offset(1, 0, 0)));
            if (event == LunarCycle.Event.NONE) {
                assertNotEquals(InteractionResult.FAIL, onBed);
            } else {
                assertEquals(InteractionResult.FAIL, onBed);
                // The last chat line is the event's own "lunar.vco.sleep_blocked" text, in lower
                // case.
                assertEquals(Component.translatable("lunar.vco.sleep_blocked." + event.name().toLowerCase(Locale.ROOT)).getString(), TestWorld.messages(player).getLast());
            }
        }
    }

    @Test
    void aPlayerAliveThroughTheWholeEventIsALunarSurvivorAndOneWhoDiedIsNot() {
        for (boolean dies : List.of(false, true)) {
            MinecraftServer server = night(LunarCycle.Event.WOLF_MOON);
            ServerPlayer player = TestWorld.player(server);
            TestWorld.tick(server, 10);
            if (dies) {
                // Health 0 and one tick make the player die. Health is then set back to 20, so the
                // player is alive at daybreak yet must still miss the advancement.
                player.setHealth(0F);
                TestWorld.tick(server, 1);
                player.setHealth(20F);
            }
            // 24000 is the daybreak after night 0, and two ticks let the event end and the
            // advancement be granted.
            server.overworld().setDayTime(24000);
            TestWorld.tick(server, 2);
            var progress = player.getAdvancements().getOrStartProgress(server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("vco_hunter_raids", "lunar_survivor")));
            // The completed criterion carries the event's lower-case name, "wolf_moon", and stays
            // empty after a death.
            assertEquals(dies ? List.of() : List.of("wolf_moon"), List.copyOf((java.util.Collection<String>) progress.getCompletedCriteria()));
        }
    }

    @Test
    void inAGreatHuntVampiresAndVampirePlayersGetGarlicAndHuntersDoNot() {
        for (LunarCycle.Event event : List.of(LunarCycle.Event.GREAT_HUNT, LunarCycle.Event.BLOOD_HUNT)) {
            MinecraftServer server = night(event);
            ServerPlayer player = TestWorld.player(server);
            // The player joins the vampire faction at level 1, so it should be treated like a
            // vampire.
            FactionPlayerHandler.get(player).setFactionAndLevel(VReference.VAMPIRE_FACTION, 1);
            Mob vampire = ModEntities.VAMPIRE.get().create(server.overworld());
            Mob hunter = ModEntities.HUNTER.get().create(server.overworld());
            server.overworld().addFreshEntity(vampire);
            server.overworld().addFreshEntity(hunter);
            TestWorld.tick(server, 41);
            boolean hunt = event == LunarCycle.Event.GREAT_HUNT;
            // The order is vampire, vampire player, hunter: garlic is given only in a great hunt,
            // and never to the hunter.
            assertEquals(List.of(hunt, hunt, false), List.of(vampire.hasEffect(ModEffects.GARLIC), player.hasEffect(ModEffects.GARLIC), hunter.hasEffect(ModEffects.GARLIC)));
        }
    }
}
