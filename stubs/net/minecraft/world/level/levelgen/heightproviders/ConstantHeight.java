// Stand-in for Minecraft (net.minecraft): always the same height.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.VerticalAnchor;

/**
 * Samples as Minecraft's does, but this stub has no codec or ZERO constant.
 */
public class ConstantHeight extends HeightProvider {
    private final VerticalAnchor value;

    private ConstantHeight(VerticalAnchor value) {
        this.value = value;
    }

    public static ConstantHeight of(VerticalAnchor value) {
        return new ConstantHeight(value);
    }

    @Override
    public int sample(RandomSource random, LevelHeightAccessor level) {
        return value.resolveY(level);
    }
}
