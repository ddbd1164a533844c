// Stand-in for Minecraft (net.minecraft): the data-pack registries, read from the class path's data/*/<registry path>/ JSON files through their codecs.
package net.minecraft.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;

public final class RegistryDataLoader {
    /** The registries loaded so far in the load under way, where the ids a file names are looked up. */
    private static final Map<ResourceLocation, Registry<?>> LOADING = new HashMap<>();

    private RegistryDataLoader() {
    }

    /** The worldgen registries, each after those its files refer to: biomes, processor lists, template pools, structures, structure sets. */
    public static synchronized List<Registry<?>> load() {
        LOADING.clear();
        List<Registry<?>> loaded = new ArrayList<>();
        loaded.add(load(Registries.BIOME, Biome.DIRECT_CODEC));
        loaded.add(load(Registries.PROCESSOR_LIST, StructureProcessorList.DIRECT_CODEC));
        loaded.add(load(Registries.TEMPLATE_POOL, StructureTemplatePool.DIRECT_CODEC));
        loaded.add(load(Registries.STRUCTURE, Structure.DIRECT_CODEC));
        loaded.add(load(Registries.STRUCTURE_SET, StructureSet.DIRECT_CODEC));
        LOADING.clear();
        return loaded;
    }

    private static <E> Registry<E> load(ResourceKey<Registry<E>> key, Codec<E> codec) {
        MappedRegistry<E> registry = new MappedRegistry<>(key);
        ResourceManager.listJson("data", key.location().getPath()).forEach((id, json) -> {
            try {
                registry.register(ResourceKey.create(key, id), codec.decode(plain(json)));
            } catch (RuntimeException exception) {
                // Stops at the first bad file; Minecraft gathers every file's error before
                // failing.
                throw new IllegalStateException("Cannot read " + key.location().getPath() + " " + id + ": " + exception.getMessage(), exception);
            }
        });
        LOADING.put(key.location(), registry);
        return registry;
    }

    /** A holder of that registry: the entry an id names, loaded before, or a value written in place. */
    @SuppressWarnings("unchecked")
    public static <E> Codec<Holder<E>> holder(ResourceKey<Registry<E>> key, Codec<E> direct) {
        return input -> {
            if (!(input instanceof String id)) {
                return Holder.direct(direct.decode(input));
            }
            Registry<E> registry = (Registry<E>) LOADING.get(key.location());
            // Only registries finished earlier are searched; Minecraft resolves ids lazily, so
            // entries may name ones in the same or a later registry.
            Optional<Holder.Reference<E>> found = registry == null ? Optional.empty() : registry.getHolder(ResourceLocation.parse(id));
            return found.<Holder<E>>map(holder -> holder).orElseThrow(() -> new IllegalArgumentException("Unknown " + key.location().getPath() + " " + id));
        };
    }

    /** The JSON as plain maps, lists, strings, numbers and booleans. */
    private static Object plain(JsonElement json) {
        if (json instanceof JsonObject object) {
            Map<String, Object> map = new LinkedHashMap<>();
            object.entrySet().forEach(entry -> map.put(entry.getKey(), plain(entry.getValue())));
            return map;
        }
        if (json instanceof JsonArray array) {
            return array.asList().stream().map(RegistryDataLoader::plain).toList();
        }
        JsonPrimitive primitive = (JsonPrimitive) json;
        return primitive.isBoolean() ? primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
    }
}
