// Stand-in for Minecraft (net.minecraft): the registries of a running world, built-in and data-driven.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }

    /** The given (data-driven) registries, then the built-in ones. */
    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceLocation, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            registries.forEach(registry -> this.registries.put(registry.key().location(), registry));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            Registry<?> registry = registries.get(key.location());
            // A key not given here falls back to the built-in registries in this stub; Minecraft's
            // ImmutableRegistryAccess answers only from the registries it was built with.
            if (registry == null) {
                registry = BuiltInRegistries.registry((ResourceKey<Registry<Object>>) (ResourceKey<?>) key);
            }
            return Optional.ofNullable((Registry<E>) registry);
        }
    }
}
