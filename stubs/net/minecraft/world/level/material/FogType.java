// Stand-in for Minecraft (net.minecraft): what the camera is in, which picks the fog.
package net.minecraft.world.level.material;

public enum FogType {
    /** Plain air. */
    NONE
}
