// Stand-in for Minecraft (net.minecraft): a biome, known by its registry key; the flat level has one at a time.
package net.minecraft.world.level.biome;

public final class Biome {
}
