// Stand-in for Minecraft (net.minecraft): the outcome of an interaction with a block, item or entity.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
