// Stand-in for Minecraft (net.minecraft): a turn about the vertical axis, in quarter turns clockwise.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
