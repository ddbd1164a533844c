// Stand-in for Minecraft (net.minecraft): collects the pieces of a structure being generated.
package net.minecraft.world.level.levelgen.structure.pieces;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

public class StructurePiecesBuilder {
    private final List<StructurePiece> pieces = new ArrayList<>();

    public void addPiece(StructurePiece piece) {
        pieces.add(piece);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    /** The box around all pieces so far. */
    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulatingBoxes(pieces.stream().map(StructurePiece::getBoundingBox).toList())
                .orElseThrow(() -> new IllegalStateException("Unable to calculate boundingbox without pieces"));
    }

    /** Moves every piece up (or down, when negative) by the offset. */
    public void offsetPiecesVertically(int offset) {
        for (StructurePiece piece : pieces) {
            piece.move(0, offset, 0);
        }
    }

    public PiecesContainer build() {
        return new PiecesContainer(List.copyOf(pieces));
    }
}
