// Stand-in for Minecraft (net.minecraft): where a generator takes its biomes from; here the flat level's one biome, whatever it is now.
package net.minecraft.world.level.biome;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final Supplier<Holder<Biome>> biome;

    public BiomeSource(Supplier<Holder<Biome>> biome) {
        this.biome = biome;
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return Set.of(biome.get());
    }

    /** The biome at quarter-block coordinates. */
    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biome.get();
    }
}
