// Stand-in for Minecraft (net.minecraft): the seeded state a level's generator samples its terrain with.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public long seed() {
        return seed;
    }
}
