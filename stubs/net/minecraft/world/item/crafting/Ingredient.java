// Stand-in for Minecraft (net.minecraft): what a recipe slot accepts (any of some items, or nothing).
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** The empty ingredient takes only an empty slot; any other takes a stack of one of its items. */
    @Override
    public boolean test(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : items.stream().anyMatch(stack::is);
    }
}
