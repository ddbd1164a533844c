/*
 * Declares the advanced werewolf entity type in a deferred register under the vco_hunter_patrols
 * namespace and wires it into NeoForge's mod-bus setup. init must be called with the mod event bus
 * for the type to be registered at all. The two listeners then give it the WerewolfAlphaEntity
 * attribute set and the alpha spawn rules.
 */
package co.ralsaren.werewolves;

import de.teamlapen.werewolves.entities.werewolf.WerewolfAlphaEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class AdvancedWerewolfRegistry {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "vco_hunter_patrols");

    /**
     * Hitbox of 0.8 by 1.75 blocks, tracked by clients within 10 chunks, and synced every tick
     * together with velocity updates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AdvancedWerewolfEntity>> ADVANCED_WEREWOLF = ENTITY_TYPES.register("advanced_werewolf", () -> EntityType.Builder.of(AdvancedWerewolfEntity::new, MobCategory.MONSTER)
            .sized(0.8F, 1.75F)
            .setTrackingRange(10)
            .setUpdateInterval(1)
            .setShouldReceiveVelocityUpdates(true)
            .build("vco_hunter_patrols:advanced_werewolf"));

    private AdvancedWerewolfRegistry() {
    }

    public static void init(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Living entity types need a default attribute set. Reusing the alpha's builder gives base
        // stats matching WerewolfAlphaEntity, before the entity sets its own maximum health.
        event.put(ADVANCED_WEREWOLF.get(), WerewolfAlphaEntity.getAttributeBuilder().build());
    }

    @SubscribeEvent
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void onSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // OR combines this predicate with any other placement rule registered for the type, so a
        // spawn is allowed when either one passes.
        event.register((EntityType) ADVANCED_WEREWOLF.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                WerewolfAlphaEntity::spawnPredicateAlpha,
                RegisterSpawnPlacementsEvent.Operation.OR);
    }
}
