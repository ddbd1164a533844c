package co.ralsaren.lycan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import co.ralsaren.TestWorld;
import co.ralsaren.warfare.WarfareFactions;

import de.teamlapen.werewolves.core.ModEffects;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

class LycanthropyTest {
    private static <T extends Entity> T add(ServerLevel level, T entity) {
        entity.moveTo(5, 64, 5, 0F, 0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** The villagers of the level (lycans too), by their types. */
    private static List<String> villagers(ServerLevel level) {
        return level.getAllEntities().stream().filter(entity -> entity instanceof Villager).map(entity -> entity.getType().toString()).toList();
    }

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
        assertEquals(level.getGameTime() + 600, WarfareFactions.tag(villager).getLong(Lycanthropy.INFECTION));
        TestWorld.tick(server, 599);
        assertEquals(List.of("minecraft:villager"), villagers(level));
        TestWorld.tick(server, 1);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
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
        level.setGameTime(level.getGameTime() + 300);
        TestWorld.tick(server, 599);
        assertEquals(List.of("minecraft:villager"), villagers(level), "the 300 ticks away do not count");
        TestWorld.tick(server, 1);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        TestWorld.tick(server, 1);
        level.setGameTime(level.getGameTime() + 100);
        TestWorld.tick(server, 1198);
        assertEquals(List.of("vco_hunter_patrols:lycanthrope_villager"), villagers(level));
        TestWorld.tick(server, 1);
        Villager restored = (Villager) level.getAllEntities().stream().filter(entity -> entity instanceof Villager).findFirst().orElseThrow();
        assertEquals(EntityType.VILLAGER, restored.getType());
        CompoundTag data = WarfareFactions.tag(restored);
        assertFalse(data.contains(Lycanthropy.INFECTION) || data.contains("vco_lycan_infection_last_tick") || data.contains("vco_lycan_stage_last_tick"));

        TestWorld.tick(server, 500);
        restored.addEffect(new MobEffectInstance(ModEffects.LUPUS_SANGUINEM, 100));
        TestWorld.tick(server, 1);
        assertEquals(level.getGameTime() + 600, WarfareFactions.tag(restored).getLong(Lycanthropy.INFECTION));
    }

    @Test
    void aMissedLycanWindowDropsTheInfection() {
        MinecraftServer server = TestWorld.start();
        Villager villager = bitten(server);
        WarfareFactions.tag(villager).putLong(Lycanthropy.INFECTION, server.overworld().getGameTime() - 1200);
        TestWorld.tick(server, 1);
        assertEquals(List.of("minecraft:villager"), villagers(server.overworld()));
        assertFalse(WarfareFactions.tag(villager).contains(Lycanthropy.INFECTION) || villager.hasEffect(ModEffects.LUPUS_SANGUINEM));
    }
}
