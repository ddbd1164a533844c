// Stand-in for Minecraft (net.minecraft): the hand an interaction is made with.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
