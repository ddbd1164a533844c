// Stand-in for Minecraft (net.minecraft): a structure as generated from a chunk: its pieces, or none when it did not fit.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, new PiecesContainer(List.of()));

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final int references;
    private final PiecesContainer pieceContainer;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, PiecesContainer pieceContainer) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieceContainer = pieceContainer;
    }

    public boolean isValid() {
        return !pieceContainer.isEmpty();
    }

    /** Builds every piece in the level. */
    public void placeInWorld(ServerLevel level, RandomSource random) {
        // Builds every piece whole; Minecraft builds only pieces meeting the chunk's box.
        pieceContainer.pieces().forEach(piece -> piece.postProcess(level, random));
    }

    /** The box around all pieces. */
    public BoundingBox getBoundingBox() {
        return pieceContainer.calculateBoundingBox();
    }
}
