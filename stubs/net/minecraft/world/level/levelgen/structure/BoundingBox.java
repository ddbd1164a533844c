// Stand-in for Minecraft (net.minecraft): a box of whole blocks, both corners included.
package net.minecraft.world.level.levelgen.structure;

import java.util.Iterator;
import java.util.Optional;

public record BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    /**
     * Inverted corners throw here, whereas Minecraft logs them and swaps each pair.
     */
    public BoundingBox {
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            throw new IllegalArgumentException("Invalid bounding box " + minX + " " + minY + " " + minZ + " " + maxX + " " + maxY + " " + maxZ);
        }
    }

    /** Whether the box meets the horizontal rectangle, edges included. */
    public boolean intersects(int minX, int minZ, int maxX, int maxZ) {
        return this.maxX >= minX && this.minX <= maxX && this.maxZ >= minZ && this.minZ <= maxZ;
    }

    public BoundingBox moved(int x, int y, int z) {
        return new BoundingBox(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z);
    }

    /** The smallest box holding all of them, or empty when there are none. */
    public static Optional<BoundingBox> encapsulatingBoxes(Iterable<BoundingBox> boxes) {
        Iterator<BoundingBox> iterator = boxes.iterator();
        if (!iterator.hasNext()) {
            return Optional.empty();
        }
        BoundingBox result = iterator.next();
        while (iterator.hasNext()) {
            BoundingBox box = iterator.next();
            result = new BoundingBox(Math.min(result.minX, box.minX), Math.min(result.minY, box.minY), Math.min(result.minZ, box.minZ),
                    Math.max(result.maxX, box.maxX), Math.max(result.maxY, box.maxY), Math.max(result.maxZ, box.maxZ));
        }
        return Optional.of(result);
    }
}
