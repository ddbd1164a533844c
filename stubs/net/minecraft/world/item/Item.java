// Stand-in for Minecraft (net.minecraft): an item type, with its default data components and use hooks.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** The item of each block that has one, filled as block items are registered. */
    public static final Map<Block, Item> BY_BLOCK = new IdentityHashMap<>();

    private final DataComponentMap components;

    public Item(Properties properties) {
        this.components = new DataComponentMap(properties.components);
    }

    /** The components every new stack of this item starts with. */
    public DataComponentMap components() {
        return components;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** "item.namespace.path" from the registry id. */
    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    /** Stacks carry no enchantments here, so by default no glint shows. */
    public boolean isFoil(ItemStack stack) {
        return false;
    }

    /** Ticks the item is held in use before finishUsingItem; 0 means it cannot be used over time. */
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 0;
    }

    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.NONE;
    }

    /** Called when the use time runs out; the result replaces the stack in the hand. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    /** Called when the user lets go before the use time runs out. */
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    /** The registry id ("minecraft:iron_ingot"), or "[unregistered]". */
    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "[unregistered]" : id.toString();
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

        public Properties() {
            // Only rarity is a default here; Minecraft's items also start with a stack size of 64
            // and other components.
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties rarity(Rarity rarity) {
            components.put(DataComponents.RARITY, rarity);
            return this;
        }
    }
}
