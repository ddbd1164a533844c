// Stand-in for Minecraft (net.minecraft): the animation an item plays while in use.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    /**
     * Minecraft has further animations.
     */
    BLOCK
}
