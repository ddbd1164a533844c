// Stand-in for Minecraft (net.minecraft): a registry kept in insertion order, with a default entry for unknown ids.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(ResourceLocation defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = defaultKey;
    }

    /** The entry under the id, else the default entry (null while that is not registered). */
    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : super.get(id);
        return value != null ? value : super.get(defaultKey);
    }
}
