// Stand-in for Minecraft (net.minecraft): a server level's chunks and the generator that makes them; in the flat level every chunk inside the border is loaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;

    public ServerChunkCache(ServerLevel level, long seed) {
        this.level = level;
        this.generator = new ChunkGenerator(new BiomeSource(() -> level.getBiome(new BlockPos(0, 0, 0))));
        this.randomState = new RandomState(seed);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return level.hasChunkAt(new BlockPos(chunkX << 4, 0, chunkZ << 4));
    }
}
