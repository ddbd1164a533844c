// Stand-in for Minecraft (net.minecraft): where a structure set may start: one chunk in each square cell of `spacing` chunks, picked from the seed and the salt, at least `separation` chunks from the cell's far edges.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class StructurePlacement {
    /** {"type": "minecraft:random_spread", "spacing": n, "separation": n, "salt": n}. */
    public static final Codec<StructurePlacement> CODEC = input -> {
        Map<?, ?> map = (Map<?, ?>) input;
        // Only random spread is read, without its other fields; Minecraft also reads concentric
        // rings placements.
        if (!"minecraft:random_spread".equals(map.get("type"))) {
            throw new IllegalArgumentException("Only random spread placements are known here: " + map.get("type"));
        }
        return new StructurePlacement(((Number) map.get("spacing")).intValue(), ((Number) map.get("separation")).intValue(), ((Number) map.get("salt")).intValue());
    };

    private final int spacing;
    private final int separation;
    private final int salt;

    public StructurePlacement(int spacing, int separation, int salt) {
        if (separation >= spacing) {
            throw new IllegalArgumentException("Spacing has to be larger than separation");
        }
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
    }

    /** The chunk of the cell holding the given chunk where the set may start. */
    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(cellX * 341873128712L + cellZ * 132897987541L + seed + salt);
        int range = spacing - separation;
        return new ChunkPos(cellX * spacing + random.nextInt(range), cellZ * spacing + random.nextInt(range));
    }

    public boolean isStructureChunk(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos chosen = getPotentialStructureChunk(state.getLevelSeed(), chunkX, chunkZ);
        return chosen.x == chunkX && chosen.z == chunkZ;
    }
}
