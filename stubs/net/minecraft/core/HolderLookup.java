// Stand-in for Minecraft (net.minecraft): lookups of registry entries, handed to saving and loading.
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderLookup<T> {
    /** The holders of every entry. */
    Stream<Holder.Reference<T>> listElements();

    interface Provider {
    }

    /** A lookup backed by one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
