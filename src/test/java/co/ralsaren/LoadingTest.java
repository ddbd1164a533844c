/*
 * Checks that loading the mods registers both mod buses, the two fear effects, and the advanced
 * werewolf entity with its attributes and spawn placement. It also checks that the werewolf's
 * spawn rule refuses daytime and allows night. TestWorld.start runs first so an overworld exists
 * for the spawn checks and for creating the entity.
 */
package co.ralsaren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.effects.FearMobEffect;
import co.ralsaren.werewolves.AdvancedWerewolfEntity;
import co.ralsaren.werewolves.AdvancedWerewolfRegistry;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import standin.ModLoading;

class LoadingTest {
    @Test
    void loadingRegistersTheEffectsTheWerewolfAndItsSpawnRule() {
        MinecraftServer server = TestWorld.start();
        // The key set must match exactly, so an extra mod id or a missing one fails the test.
        assertEquals(Set.of("vco_hunter_patrols", "vco_hunter_raids"), ModLoading.load(System.out).modBuses().keySet());
        assertInstanceOf(FearMobEffect.class, BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("vco_hunter_patrols:fear_of_vampires")));
        assertInstanceOf(FearMobEffect.class, BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("vco_hunter_patrols:fear_of_werewolves")));

        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("vco_hunter_patrols:advanced_werewolf"));
        // Looking the type up by id and reading the mod's own holder must give the same EntityType
        // instance.
        assertEquals(AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get(), type);
        // containsKey only shows that an attribute supplier was registered for the type; its
        // values are not checked.
        assertTrue(DefaultAttributes.SUPPLIERS.containsKey(type));
        assertNotNull(SpawnPlacements.get(type));
        // The alpha rule lets it spawn at night only.
        BlockPos pos = new BlockPos(0, 64, 0);
        // Tick 1000 falls in the morning of the 24000-tick day and 14000 falls after dusk.
        // Position, spawn type and random source stay the same, so only the time differs between
        // the two checks.
        server.overworld().setDayTime(1000);
        assertFalse(SpawnPlacements.checkSpawnRules(AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get(), server.overworld(), MobSpawnType.NATURAL, pos, server.overworld().random));
        server.overworld().setDayTime(14000);
        assertTrue(SpawnPlacements.checkSpawnRules(AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get(), server.overworld(), MobSpawnType.NATURAL, pos, server.overworld().random));
        // Creating from the registered type must build the mod's own entity class.
        assertInstanceOf(AdvancedWerewolfEntity.class, type.create(server.overworld()));
    }
}
