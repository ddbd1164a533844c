// Stand-in for Vampirism: the mod's entity types this mod names, registered as the game registers entity types.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.entity.hunter.BasicHunterEntity;
import de.teamlapen.vampirism.entity.vampire.BasicVampireEntity;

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
    public static final DeferredHolder<EntityType<?>, EntityType<BasicHunterEntity>> HUNTER =
            register("hunter", EntityType.Builder.<BasicHunterEntity>of(BasicHunterEntity::new, MobCategory.CREATURE).sized(0.6F, 1.95F));
    public static final DeferredHolder<EntityType<?>, EntityType<BasicVampireEntity>> VAMPIRE =
            register("vampire", EntityType.Builder.<BasicVampireEntity>of(BasicVampireEntity::new, MobCategory.MONSTER).sized(0.6F, 1.95F));

    private ModEntities() {
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vampirism", name);
        Registry.registerForHolder(BuiltInRegistries.ENTITY_TYPE, id, builder.build(name));
        return DeferredHolder.create(ResourceKey.create(Registries.ENTITY_TYPE, id));
    }
}
