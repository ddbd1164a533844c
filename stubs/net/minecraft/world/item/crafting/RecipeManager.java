// Stand-in for Minecraft (net.minecraft): the data packs' recipes (shaped crafting recipes here), and the lookup a crafting grid goes through.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, RecipeHolder<ShapedRecipe>> recipes = new LinkedHashMap<>();

    /**
     * Loads the data packs' recipe files; one that names an unknown item is left out, as the game leaves it out,
     * and one the game can't parse (rows of different widths) is left out with the game's error.
     */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        files.forEach((id, json) -> {
            JsonObject recipe = json.getAsJsonObject();
            // Recipe types other than shaped crafting are skipped here, where Minecraft loads
            // them.
            if (recipe.get("type").getAsString().equals("minecraft:crafting_shaped")) {
                ShapedRecipe shaped = shaped(id, recipe);
                if (shaped != null) {
                    recipes.put(id, new RecipeHolder<>(id, shaped));
                }
            }
        });
    }

    private static ShapedRecipe shaped(ResourceLocation id, JsonObject recipe) {
        List<String> rows = new ArrayList<>();
        recipe.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
        int width = rows.stream().mapToInt(String::length).max().orElse(0);
        if (rows.stream().anyMatch(row -> row.length() != width)) {
            System.err.println("Parsing error loading recipe " + id + ": Pattern rows must be the same width");
            return null;
        }
        List<Ingredient> ingredients = new ArrayList<>();
        for (String row : rows) {
            for (int x = 0; x < width; x++) {
                char symbol = row.charAt(x);
                if (symbol == ' ') {
                    ingredients.add(Ingredient.EMPTY);
                    continue;
                }
                // A symbol missing from the key throws here and stops the whole load; Minecraft
                // skips only that recipe.
                Item item = item(recipe.getAsJsonObject("key").getAsJsonObject(String.valueOf(symbol)).get("item").getAsString());
                if (item == null) {
                    return null;
                }
                ingredients.add(Ingredient.of(item));
            }
        }
        JsonObject result = recipe.getAsJsonObject("result");
        Item resultItem = item(result.get("id").getAsString());
        if (resultItem == null) {
            return null;
        }
        return new ShapedRecipe(new ShapedRecipePattern(width, rows.size(), ingredients),
                new ItemStack(resultItem, result.has("count") ? result.get("count").getAsInt() : 1));
    }

    private static Item item(String id) {
        ResourceLocation location = ResourceLocation.parse(id);
        return BuiltInRegistries.ITEM.keySet().contains(location) ? BuiltInRegistries.ITEM.get(location) : null;
    }

    public Optional<RecipeHolder<ShapedRecipe>> byKey(ResourceLocation id) {
        return Optional.ofNullable(recipes.get(id));
    }

    /** The first recipe that the grid matches. */
    public Optional<RecipeHolder<ShapedRecipe>> getRecipeFor(CraftingInput input, Level level) {
        return recipes.values().stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
