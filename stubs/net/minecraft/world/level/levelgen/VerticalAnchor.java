// Stand-in for Minecraft (net.minecraft): a height given in a structure's settings.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;

public interface VerticalAnchor {
    int resolveY(LevelHeightAccessor level);

    static VerticalAnchor absolute(int y) {
        return new Absolute(y);
    }

    record Absolute(int y) implements VerticalAnchor {
        @Override
        public int resolveY(LevelHeightAccessor level) {
            return y;
        }
    }
}
