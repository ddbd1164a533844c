// Stand-in for Minecraft (net.minecraft): lookups of registry entries, handed to saving and loading.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
