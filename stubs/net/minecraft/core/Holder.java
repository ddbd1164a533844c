// Stand-in for Minecraft (net.minecraft): a handle to a registered value.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The registry key this holder is bound to, or empty for a value held directly. */
    default Optional<ResourceKey<T>> unwrapKey() {
        return Optional.empty();
    }

    default boolean is(ResourceKey<T> key) {
        return unwrapKey().map(key::equals).orElse(false);
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** A value that is in no registry. */
    record Direct<T>(T value) implements Holder<T> {
    }

    /** A value bound to its registry key. */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T value() {
            return value;
        }

        public ResourceKey<T> key() {
            return key;
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.of(key);
        }

        /** Holders of the same registry entry are equal. */
        @Override
        public boolean equals(Object other) {
            return other instanceof Reference<?> reference ? reference.key.equals(key) : other instanceof Holder<?> && other.equals(this);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public String toString() {
            return "Reference{" + key.location() + "}";
        }
    }
}
