// Stand-in for Minecraft (net.minecraft): picks a height, such as where a structure starts.
package net.minecraft.world.level.levelgen.heightproviders;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelHeightAccessor;

public abstract class HeightProvider {
    public abstract int sample(RandomSource random, LevelHeightAccessor level);
}
