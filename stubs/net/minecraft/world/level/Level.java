// Stand-in for Minecraft (net.minecraft): a dimension with its time and random source.
package net.minecraft.world.level;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Day is the first 13000 ticks of each 24000-tick day. */
    public boolean isDay() {
        return Math.floorMod(dayTime, 24000L) < 13000L;
    }

    public boolean isNight() {
        return !isDay();
    }

    public abstract boolean addFreshEntity(Entity entity);
}
