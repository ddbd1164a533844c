// Stand-in for Minecraft (net.minecraft): how an item is shown when drawn.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    /** Worn on the head. */
    HEAD
}
