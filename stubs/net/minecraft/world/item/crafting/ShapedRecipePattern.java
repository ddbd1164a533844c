// Stand-in for Minecraft (net.minecraft): the ingredient grid of a shaped recipe.
package net.minecraft.world.item.crafting;

import java.util.List;

/**
 * Tries the pattern at every offset in the grid, and mirrored even when symmetrical; Minecraft
 * compares it with the grid trimmed to its items and skips mirroring symmetrical patterns.
 */
public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Ingredient> ingredients;

    public ShapedRecipePattern(int width, int height, List<Ingredient> ingredients) {
        if (ingredients.size() != width * height) {
            throw new IllegalArgumentException("A " + width + "x" + height + " pattern needs " + width * height + " ingredients");
        }
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
    }

    /** True when the grid holds exactly the pattern, as drawn or mirrored, anywhere in the grid with nothing else around it. */
    public boolean matches(CraftingInput input) {
        for (int dx = 0; dx + width <= input.width(); dx++) {
            for (int dy = 0; dy + height <= input.height(); dy++) {
                if (matches(input, dx, dy, false) || matches(input, dx, dy, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(CraftingInput input, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < input.width(); x++) {
            for (int y = 0; y < input.height(); y++) {
                int px = x - dx;
                int py = y - dy;
                Ingredient ingredient = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    ingredient = ingredients.get((mirrored ? width - px - 1 : px) + py * width);
                }
                if (!ingredient.test(input.getItem(x, y))) {
                    return false;
                }
            }
        }
        return true;
    }
}
