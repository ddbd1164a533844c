// Stand-in for Minecraft (net.minecraft): the game's built-in registries.
package net.minecraft.core.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT);
    public static final DefaultedRegistry<Block> BLOCK = addDefaulted(Registries.BLOCK, "air");
    /**
     * A plain registry here, so an unknown id gives null, while Minecraft's entity type registry
     * is defaulted to pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE);
    public static final DefaultedRegistry<Item> ITEM = addDefaulted(Registries.ITEM, "air");
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU);
    public static final Registry<StructureType<?>> STRUCTURE_TYPE = add(Registries.STRUCTURE_TYPE);
    public static final Registry<StructureProcessorType<?>> STRUCTURE_PROCESSOR = add(Registries.STRUCTURE_PROCESSOR);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        // These registries are never frozen, so register works at any time; Minecraft freezes its
        // built-in registries after bootstrap and then refuses new entries.
        Registry<T> registry = new MappedRegistry<>(key);
        REGISTRIES.put(key.location(), registry);
        return registry;
    }

    private static <T> DefaultedRegistry<T> addDefaulted(ResourceKey<Registry<T>> key, String defaultPath) {
        DefaultedRegistry<T> registry = new DefaultedMappedRegistry<>(ResourceLocation.withDefaultNamespace(defaultPath), key);
        REGISTRIES.put(key.location(), registry);
        return registry;
    }

    /** The registry a registry key names, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> registry(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.get(key.location());
    }

    public static Collection<Registry<?>> all() {
        return REGISTRIES.values();
    }
}
