// Stand-in for Minecraft (net.minecraft): the structure sets a generator may place, with the seed their placement uses.
package net.minecraft.world.level.chunk;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.StructureSet;

public class ChunkGeneratorStructureState {
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    private ChunkGeneratorStructureState(long levelSeed, List<Holder<StructureSet>> possibleStructureSets) {
        this.levelSeed = levelSeed;
        this.possibleStructureSets = possibleStructureSets;
    }

    /** The state for the sets of the lookup that have a structure allowed in one of the source's biomes. */
    public static ChunkGeneratorStructureState createForNormal(RandomState randomState, long seed, BiomeSource biomeSource, HolderLookup<StructureSet> structureSets) {
        List<Holder<StructureSet>> possible = structureSets.listElements()
                .filter(set -> set.value().structures().stream().anyMatch(entry -> biomeSource.possibleBiomes().stream().anyMatch(entry.structure().value().biomes()::contains)))
                .<Holder<StructureSet>>map(set -> set)
                .toList();
        return new ChunkGeneratorStructureState(seed, possible);
    }

    public List<Holder<StructureSet>> possibleStructureSets() {
        return possibleStructureSets;
    }

    public long getLevelSeed() {
        return levelSeed;
    }
}
