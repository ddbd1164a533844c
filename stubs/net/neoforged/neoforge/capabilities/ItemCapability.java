// Stand-in for NeoForge: a capability that items can offer, found through the providers registered for their item.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemLike;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final ResourceLocation name;
    private final Map<Item, BiFunction<ItemStack, C, T>> providers = new HashMap<>();

    private ItemCapability(ResourceLocation name) {
        this.name = name;
    }

    public static <T, C> ItemCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return new ItemCapability<>(name);
    }

    @Override
    public String toString() {
        return "ItemCapability[" + name + "]";
    }

    /** Makes the items offer this capability, built by the provider for each stack. */
    public void registerItems(BiFunction<ItemStack, C, T> provider, ItemLike... items) {
        for (ItemLike item : items) {
            providers.put(item.asItem(), provider);
        }
    }

    /** The capability the stack's item offers, or null when it offers none. */
    public T getCapability(ItemStack stack, C context) {
        BiFunction<ItemStack, C, T> provider = providers.get(stack.getItem());
        return provider == null ? null : provider.apply(stack, context);
    }
}
