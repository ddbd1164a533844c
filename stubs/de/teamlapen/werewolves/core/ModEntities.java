// Stand-in for Werewolves: the mod's entity types this mod names, registered as the game registers its own.
package de.teamlapen.werewolves.core;

import de.teamlapen.werewolves.entities.werewolf.BasicWerewolfEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModEntities {
    public static final DeferredHolder<EntityType<?>, EntityType<BasicWerewolfEntity.Beast>> WEREWOLF_BEAST = register("werewolf_beast", EntityType.Builder.of(BasicWerewolfEntity.Beast::new, MobCategory.MONSTER));
    public static final DeferredHolder<EntityType<?>, EntityType<BasicWerewolfEntity.Survivalist>> WEREWOLF_SURVIVALIST = register("werewolf_survivalist", EntityType.Builder.of(BasicWerewolfEntity.Survivalist::new, MobCategory.MONSTER));

    private ModEntities() {
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("werewolves", name);
        Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE, id, builder.build(id.toString()));
        return DeferredHolder.create(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }
}
