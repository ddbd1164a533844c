/*
 * Exercises the lycanthropy cycle on a test server: a villager given the lupus sanguinem effect
 * gets an infection time, becomes a lycanthrope villager 600 ticks later, and turns back 1200
 * ticks after that. The tests also cover game time jumping ahead between ticks, a player hitting a
 * lycan, werewolves capturing a village totem followed by a capture by hunters or vampires, and an
 * infection whose window has already passed. Each test starts its own world through TestWorld and
 * drives it tick by tick. It reads state from entity types and from the per-entity tag that
 * WarfareFactions.tag returns.
 */
package co.ralsaren.lycan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.core.ModEntities;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.werewolves.api.WReference;
import de.teamlapen.werewolves.core.ModEffects;
import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

class LycanthropyTest {
    /**
     * Moves the entity to 5, 64, 5 before adding it, so all entities a test adds share one spot;
     * the entity is returned so callers can chain calls on it.
     */
    private static <T extends Entity> T add(ServerLevel level, T entity) {
        entity.moveTo(5, 64, 5, 0F, 0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The villagers of the level (lycans too), by their types. */
    private static List<String> villagers(ServerLevel level) {
        // Removed entities are skipped so that a replaced villager or lycan is not counted next to
        // its successor; each type prints as its registry name, such as minecraft:villager.
        return level.getAllEntities().stream().filter(entity -> entity instanceof Villager && !entity.isRemoved()).map(entity -> entity.getType().toString()).toList();
    }

    /**
     * Gives a fresh plain villager the effect for 100 ticks and runs one tick so that the
     * infection tag gets written.
     */
    private static Villager bitten(MinecraftServer server) {
        Villager villager = add(server.overworld(), EntityType.VILLAGER.create(server.overworld()));
        villager.addEffect(new MobEffectInstance(ModEffects.LUPUS_SANGUINEM, 100));
        TestWorld.tick(server, 1);
        return villager;
    }

    @Test
    void aBittenVillagerTurnsLycanAfter600TicksAndBackAtItsReturnTime() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        Villager villager = bitten(server);
        // The tag stores the absolute game time of the change: after bitten's tick, now plus 600.
        assertEquals(level.getGameTime() + 600, WarfareFactions.tag(villager).getLong(Lycanthropy.INFECTION));
        // Runs 599 ticks to reach one short of the stored time, so the villager is still plain;
        // the next tick reaches it.
        TestWorld.tick(server, 599);
        assertEquals(List.of("minecraft:villager"), villagers(level));
        TestWorld.tick(server, 1);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        // The lycan stage lasts 1200 ticks: after 1199 it is still a lycan, and the 1200th tick
        // turns it back.
        TestWorld.tick(server, 1199);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        TestWorld.tick(server, 1);
        assertEquals(List.of("minecraft:villager"), villagers(level));
    }

    @Test
    void unloadedTimeDelaysBothStagesAndARestoredVillagerIsInfectedAfreshOnTime() {
        MinecraftServer server = TestWorld.start();
        ServerLevel level = server.overworld();
        bitten(server);
        // Jumps game time 300 ahead without running ticks; the check below shows that those ticks
        // do not count toward the 600.
        level.setGameTime(level.getGameTime() + 300);
        TestWorld.tick(server, 599);
        assertEquals(List.of("minecraft:villager"), villagers(level), "the 300 ticks away do not count");
        TestWorld.tick(server, 1);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        TestWorld.tick(server, 1);
        // A second jump, during the lycan stage, must not shorten it either: 1 tick, then the
        // 100-tick jump, then 1198 more ticks leaves it at 1199 counted ticks, and the next tick
        // ends the stage.
        level.setGameTime(level.getGameTime() + 100);
        TestWorld.tick(server, 1198);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        TestWorld.tick(server, 1);
        // The restored villager is a different entity from the lycan, so it is looked up again.
        Villager restored = (Villager) level.getAllEntities().stream().filter(entity -> entity instanceof Villager).findFirst().orElseThrow();
        assertEquals(EntityType.VILLAGER, restored.getType());
        CompoundTag data = WarfareFactions.tag(restored);
        // The infection time and both last-tick keys must all be gone, so that a later bite
        // schedules from scratch.
        assertFalse(data.contains(Lycanthropy.INFECTION) || data.contains("vco_lycan_infection_last_tick") || data.contains("vco_lycan_stage_last_tick"));

        TestWorld.tick(server, 500);
        restored.addEffect(new MobEffectInstance(ModEffects.LUPUS_SANGUINEM, 100));
        TestWorld.tick(server, 1);
        // A bite 500 ticks after the return schedules a full 600 ticks from the current time
        // again.
        assertEquals(level.getGameTime() + 600, WarfareFactions.tag(restored).getLong(Lycanthropy.INFECTION));
    }

    @Test
    void aLycanHitByAPlayerTurnsIntoAWolfOnHimThatIsAVillagerAgainAMinuteLater() {
        // Runs once with a player of no faction and once with a werewolf-faction player, each pass
        // in its own world.
        for (boolean werewolfPlayer : List.of(false, true)) {
            MinecraftServer server = TestWorld.start();
            ServerLevel level = server.overworld();
            ServerPlayer player = TestWorld.player(server);
            if (werewolfPlayer) {
                FactionPlayerHandler.get(player).setFactionAndLevel(WReference.WEREWOLF_FACTION, 1);
            }
            LycanthropeVillager lycan = add(level, LycanRegistry.TYPE.create(level));
            lycan.setCustomName(Component.literal("Bert"));
            // A one-point hit credited to the player is enough to set off the change.
            lycan.hurt(TestWorld.hit("on_fire", player), 1F);
            BasicWerewolfEntity wolf = (BasicWerewolfEntity) level.getAllEntities().stream().filter(entity -> entity instanceof BasicWerewolfEntity).findFirst().orElseThrow();
            // The wolf keeps the lycan's custom name and targets the player, Dev, unless the
            // player is a werewolf, in which case it has no target.
            assertEquals(List.of("werewolves:werewolf_survivalist", "Bert", werewolfPlayer ? "none" : "Dev"),
                    List.of(wolf.getType().toString(), wolf.getCustomName().getString(), wolf.getTarget() == null ? "none" : wolf.getTarget().getScoreboardName()));
            assertTrue(lycan.isRemoved());
            // No villager exists while the wolf lives; 1200 ticks after the hit, the wolf is
            // removed and a plain villager takes its place.
            TestWorld.tick(server, 1199);
            assertEquals(List.of(), villagers(level));
            TestWorld.tick(server, 1);
            assertEquals(List.of("minecraft:villager"), villagers(level));
            assertTrue(wolf.isRemoved());
        }
    }

    /** The capture's time is up with no defender left: the capturing faction takes the village. */
    private static void capture(TotemBlockEntity totem, IFaction<?> faction) throws ReflectiveOperationException {
        // Starts a capture with no player, then calls the private completeCapture through
        // reflection with both flags set to true, so no capture timer has to run.
        totem.initiateCapture(faction, null, 0, 1F);
        Method complete = TotemBlockEntity.class.getDeclaredMethod("completeCapture", boolean.class, boolean.class);
        complete.setAccessible(true);
        complete.invoke(totem, true, true);
    }

    @Test
    void werewolvesTakingAVillageInfectThreeVillagersThereAndAnotherFactionTakingItCleansUp() throws ReflectiveOperationException {
        // Each pass lets werewolves take the village, then hands it to hunters on the first pass
        // and to vampires on the second.
        for (IFaction<?> next : List.of(VReference.HUNTER_FACTION, VReference.VAMPIRE_FACTION)) {
            MinecraftServer server = TestWorld.start();
            ServerLevel level = server.overworld();
            // Flag 3 updates neighbours and notifies clients; the totem block entity is read back
            // right after.
            level.setBlock(new BlockPos(4, 64, 4), ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
            TotemBlockEntity totem = (TotemBlockEntity) level.getBlockEntity(new BlockPos(4, 64, 4));
            // Only this one named villager is added, yet three villagers exist right after the
            // werewolf capture.
            add(level, EntityType.VILLAGER.create(level)).setCustomName(Component.literal("Bert"));
            capture(totem, WReference.WEREWOLF_FACTION);
            assertEquals(List.of("minecraft:villager", "minecraft:villager", "minecraft:villager"), villagers(level));
            assertTrue(level.getAllEntities().stream().filter(entity -> entity instanceof Villager).allMatch(entity -> WarfareFactions.tag(entity).contains(Lycanthropy.INFECTION)));
            // 601 ticks passes the infection time of capture plus 600, so all three villagers are
            // lycans.
            TestWorld.tick(server, 601);
            assertEquals(3, villagers(level).stream().filter("vco_hunter_patrols:lycanthrope_villager"::equals).count());
            // Adds a vampirism converted villager: hunters taking over must remove it, while
            // vampires keep it.
            Villager converted = add(level, ModEntities.VILLAGER_CONVERTED.get().create(level));

            capture(totem, next);
            // Either way four villagers of one type remain: the three restored lycans plus one
            // more, plain for hunters and converted for vampires.
            String plain = next == VReference.HUNTER_FACTION ? "minecraft:villager" : "vampirism:villager_converted";
            assertEquals(List.of(plain, plain, plain, plain), villagers(level).stream().sorted().toList(), next.toString());
            assertTrue(converted.isRemoved() == (next == VReference.HUNTER_FACTION));
            // The custom name given to Bert must not end up on any plain villager after the second
            // capture.
            assertTrue(level.getAllEntities().stream().noneMatch(entity -> entity.getCustomName() != null && entity.getType() == EntityType.VILLAGER));
        }
    }

    @Test
    void aMissedLycanWindowDropsTheInfection() {
        MinecraftServer server = TestWorld.start();
        Villager villager = bitten(server);
        // Backdates the infection time by 1200 ticks so the lycan window already lies in the past;
        // one tick must then drop the tag and the effect instead of converting the villager.
        WarfareFactions.tag(villager).putLong(Lycanthropy.INFECTION, server.overworld().getGameTime() - 1200);
        TestWorld.tick(server, 1);
        assertEquals(List.of("minecraft:villager"), villagers(server.overworld()));
        assertFalse(WarfareFactions.tag(villager).contains(Lycanthropy.INFECTION) || villager.hasEffect(ModEffects.LUPUS_SANGUINEM));
    }
}
