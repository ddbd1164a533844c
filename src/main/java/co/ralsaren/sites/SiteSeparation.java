/*
 * Decides during structure generation whether a terrain site would crowd another site or a surface
 * structure. It replays structure placement around the candidate box. A placement state is built
 * once per random state and cached. The search walks every structure set over chunks within 8
 * chunks of the box. For each chunk where a set would place, the box is tested against a fixed
 * 84-block square for other terrain sites. For other surface structures, it is tested against
 * their real generated bounds widened by an 8-block gap.
 */
package co.ralsaren.sites;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;

final class SiteSeparation {
    // Placement state per random state, built on first use. The state holds its random state, so
    // it is held weakly too, or the weak key could never be cleared.
    static final Map<Object, WeakReference<ChunkGeneratorStructureState>> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    // True when another terrain site or a surface structure lies near the given box.
    static boolean occupied(Structure.GenerationContext context, BoundingBox box, TerrainSiteStructure self) {
        var sets = context.registryAccess().registryOrThrow(Registries.STRUCTURE_SET);
        WeakReference<ChunkGeneratorStructureState> cached = STATES.get(context.randomState());
        ChunkGeneratorStructureState state = cached == null ? null : cached.get();
        if (state == null) {
            // Two threads missing the cache together may each build a state, and the later put
            // replaces the earlier one.
            state = ChunkGeneratorStructureState.createForNormal(context.randomState(), context.seed(), context.biomeSource(), sets.asLookup());
            STATES.put(context.randomState(), new WeakReference<>(state));
        }
        int gap = 8;
        int ring = 8;
        for (var set : state.possibleStructureSets()) {
            StructureSet value = set.value();
            // Shifting by 4 turns block coordinates into chunk coordinates. Example: box minX 100
            // is chunk 6, so the scan starts at chunk −2.
            for (int x = (box.minX() >> 4) - ring; x <= (box.maxX() >> 4) + ring; x++)
                for (int z = (box.minZ() >> 4) - ring; z <= (box.maxZ() >> 4) + ring; z++) {
                    if (!value.placement().isStructureChunk(state, x, z)) continue;
                    for (var entry : value.structures()) {
                        Structure structure = entry.structure().value();
                        if (structure instanceof TerrainSiteStructure other) {
                            // Skips only this structure's own start chunk. The same structure
                            // placed in any other chunk still counts as a neighbour.
                            if (other != self || x != context.chunkPos().x || z != context.chunkPos().z) {
                                int min = 84;
                                // Other sites are assumed to span 84 blocks around their chunk's
                                // corner. Example: chunk x 10 covers blocks 76 to 244.
                                if (box.intersects((x << 4) - min, (z << 4) - min, (x << 4) + min, (z << 4) + min)) return true;
                            }
                        } else if (structure.step() == GenerationStep.Decoration.SURFACE_STRUCTURES) {
                            // Other structures are fully generated to learn their real bounds,
                            // limited to the biomes they allow. An invalid start means nothing
                            // would be placed there.
                            StructureStart start = structure.generate(context.registryAccess(), context.chunkGenerator(), context.biomeSource(), context.randomState(), context.structureTemplateManager(), context.seed(), new ChunkPos(x, z), 0, context.heightAccessor(), structure.biomes()::contains);
                            if (start.isValid()) {
                                BoundingBox occupied = start.getBoundingBox();
                                if (box.intersects(occupied.minX() - gap, occupied.minZ() - gap, occupied.maxX() + gap, occupied.maxZ() + gap)) return true;
                            }
                        }
                    }
                }
        }
        // No neighbour overlapped the box anywhere in the searched area.
        return false;
    }
}
