// Stand-in for Werewolves: the mod's entity types this mod names, registered as the game registers its own.
package de.teamlapen.werewolves.core;

import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;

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
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModEntities {
    public static final DeferredHolder<EntityType<?>, EntityType<BasicWerewolfEntity.Beast>> WEREWOLF_BEAST = register("werewolf_beast", EntityType.Builder.of(BasicWerewolfEntity.Beast::new, MobCategory.MONSTER), BasicWerewolfEntity.createAttributes());
    public static final DeferredHolder<EntityType<?>, EntityType<BasicWerewolfEntity.Survivalist>> WEREWOLF_SURVIVALIST = register("werewolf_survivalist", EntityType.Builder.of(BasicWerewolfEntity.Survivalist::new, MobCategory.MONSTER), BasicWerewolfEntity.createAttributes());

    private ModEntities() {
    }

    /** Registers the type, with the attributes its entities start with. */
    private static <T extends LivingEntity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder, AttributeSupplier.Builder attributes) {
        // Registers straight into the built-in registry as the class loads and writes the
        // attributes into the default table. Werewolves itself goes through NeoForge's deferred
        // register and attribute creation event. The holder returned here only looks the type up
        // by its key.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("werewolves", name);
        EntityType<T> type = builder.build(id.toString());
        Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE, id, type);
        DefaultAttributes.SUPPLIERS.put(type, attributes.build());
        return DeferredHolder.create(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }
}
