/*
 * Makes a plain item whose enchantment glint is fixed at construction. When glint is false, it
 * falls back to the default foil check for the stack.
 */
package co.ralsaren.items;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Progression item with a configurable enchantment glint. */
public final class ProgressionItem extends Item {
    private final boolean glint;

    public ProgressionItem(Properties properties, boolean glint) {
        super(properties);
        this.glint = glint;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return glint || super.isFoil(stack);
    }
}
