// Stand-in for Minecraft (net.minecraft): a recipe of the crafting table.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
}
