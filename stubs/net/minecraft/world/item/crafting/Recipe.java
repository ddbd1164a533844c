// Stand-in for Minecraft (net.minecraft): a recipe, matched against an input.
package net.minecraft.world.item.crafting;

import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    /** Special recipes stay out of the recipe book. */
    default boolean isSpecial() {
        return false;
    }
}
