// Stand-in for Minecraft (net.minecraft): the kind of a synced entity value (nothing is sent over a network here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** The kind's name, for messages. */
    String name();
}
