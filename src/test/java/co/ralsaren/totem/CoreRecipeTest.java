/*
 * Checks the mod's totem core recipes through the server's recipe manager. The vampire totem core
 * matches only with bottles holding 100 and a container holding 12,600. All three core recipes
 * report isSpecial, while golden garlic is an ordinary shaped recipe of eight gold ingots around
 * garlic.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.TestWorld;

import de.teamlapen.vampirism.core.ModItems;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.ShapedRecipe;

class CoreRecipeTest {
    /**
     * Lays out a bottle at top and bottom middle, hearts at left and right, and the container in
     * the centre; only the top bottle and the container amounts vary, while the bottom bottle
     * always holds 100.
     */
    private static Optional<RecipeHolder<ShapedRecipe>> craft(MinecraftServer server, int bottle, int container) {
        ItemStack heart = new ItemStack(ModItems.HUMAN_HEART.get());
        List<ItemStack> grid = List.of(ItemStack.EMPTY, ModItems.BLOOD_BOTTLE.get().withBlood(bottle), ItemStack.EMPTY,
                heart, ModItems.BLOOD_CONTAINER.get().withBlood(container), heart.copy(),
                ItemStack.EMPTY, ModItems.BLOOD_BOTTLE.get().withBlood(100), ItemStack.EMPTY);
        // An empty Optional means that no recipe matches the grid.
        return server.getRecipeManager().getRecipeFor(CraftingInput.of(3, 3, grid), server.overworld());
    }

    @Test
    void theVampireCoreNeedsFilledBottlesAndAFullContainer() {
        MinecraftServer server = TestWorld.start();
        Optional<RecipeHolder<ShapedRecipe>> crafted = craft(server, 100, 12_600);
        assertTrue(crafted.isPresent());
        assertEquals(ResourceLocation.parse("vco_hunter_patrols:vampire_totem_core"), crafted.get().id());
        // 6,000 is short of the full 12,600, and a top bottle of 40 is short of 100; either
        // shortfall alone blocks the recipe.
        assertFalse(craft(server, 100, 6_000).isPresent(), "a half-full container");
        assertFalse(craft(server, 40, 12_600).isPresent(), "a bottle not filled");
    }

    @Test
    void theCoreRecipesAreSpecialAndGoldenGarlicIsNot() {
        RecipeManager recipes = TestWorld.start().getRecipeManager();
        for (String core : List.of("vampire_totem_core", "garlic_totem_core", "wolf_village_core")) {
            // orElseThrow fails the test if a core recipe id is missing from the loaded data.
            assertTrue(recipes.byKey(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", core)).orElseThrow().value().isSpecial(), core);
        }
        ShapedRecipe garlic = recipes.byKey(ResourceLocation.parse("vco_hunter_patrols:golden_garlic")).orElseThrow().value();
        assertFalse(garlic.isSpecial());
        ItemStack gold = new ItemStack(Items.GOLD_INGOT);
        List<ItemStack> grid = List.of(gold, gold, gold, gold, new ItemStack(ModItems.ITEM_GARLIC.get()), gold, gold, gold, gold);
        // matches is given no level here, only the 3 by 3 grid.
        assertTrue(garlic.matches(CraftingInput.of(3, 3, grid), null));
    }
}
