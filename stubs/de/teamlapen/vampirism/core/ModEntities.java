// Stand-in for Vampirism: the mod's entity types this mod names, registered as the game registers entity types.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.entity.converted.ConvertedVillagerEntity;
import de.teamlapen.vampirism.entity.hunter.AdvancedHunterEntity;
import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.entity.vampire.AdvancedVampireEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModEntities {
    public static final DeferredHolder<EntityType<?>, EntityType<BasicHunterEntity>> HUNTER =
            register("hunter", EntityType.Builder.<BasicHunterEntity>of(BasicHunterEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F), BasicHunterEntity.createAttributes());
    public static final DeferredHolder<EntityType<?>, EntityType<AdvancedHunterEntity>> ADVANCED_HUNTER =
            register("advanced_hunter", EntityType.Builder.<AdvancedHunterEntity>of(AdvancedHunterEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F), AdvancedHunterEntity.createAttributes());
    public static final DeferredHolder<EntityType<?>, EntityType<BasicVampireEntity>> VAMPIRE =
            register("vampire", EntityType.Builder.<BasicVampireEntity>of(BasicVampireEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F), BasicVampireEntity.createAttributes());
    public static final DeferredHolder<EntityType<?>, EntityType<AdvancedVampireEntity>> ADVANCED_VAMPIRE =
            register("advanced_vampire", EntityType.Builder.<AdvancedVampireEntity>of(AdvancedVampireEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F), AdvancedVampireEntity.createAttributes());
    public static final DeferredHolder<EntityType<?>, EntityType<ConvertedVillagerEntity>> VILLAGER_CONVERTED =
            register("villager_converted", EntityType.Builder.<ConvertedVillagerEntity>of(ConvertedVillagerEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F), Villager.createAttributes());

    private ModEntities() {
    }

    /** Registers the type, with the attributes its entities start with. */
    private static <T extends LivingEntity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder, AttributeSupplier.Builder attributes) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vampirism", name);
        EntityType<T> type = builder.build(name);
        // Here registration goes straight into the vanilla registry and default attribute map when
        // the class loads, whereas Vampirism registers its entity types through a NeoForge
        // deferred register and supplies their attributes in the attribute creation event.
        Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE, id, type);
        DefaultAttributes.SUPPLIERS.put(type, attributes.build());
        return DeferredHolder.create(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }
}
