// Stand-in for Minecraft (net.minecraft): a biome, known by its registry key.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

public final class Biome {
    /** A data pack's biome file; the flat level reads nothing of it. */
    public static final Codec<Biome> DIRECT_CODEC = input -> new Biome();
}
