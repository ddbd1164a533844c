// Stand-in for Minecraft (net.minecraft): a registry that answers an unknown id with its default entry.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
