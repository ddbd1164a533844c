// Stand-in for Minecraft (net.minecraft): the steps of world generation a structure belongs to.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    /**
     * Only two of Minecraft's decoration steps exist here, so any other step name fails to decode.
     */
    public enum Decoration {
        UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES
    }

    private GenerationStep() {
    }
}
