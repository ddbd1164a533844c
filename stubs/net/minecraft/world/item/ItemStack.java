// Stand-in for Minecraft (net.minecraft): a count of one item, with the changes it makes to the item's components.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    /** Per type: a present value sets it over the item's default, an empty one removes it. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /** The item, or air for an empty stack. */
    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    /** NeoForge: the capability the stack's item offers, or null. */
    public <T, C> T getCapability(ItemCapability<T, C> capability, C context) {
        return capability.getCapability(this, context);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** A new stack of the same item, count and components; an empty stack copies to EMPTY. */
    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    /** The component's value on this stack, or null when it has none. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        Optional<?> changed = patch.get(type);
        if (changed != null) {
            return (T) changed.orElse(null);
        }
        return isEmpty() ? null : item.components().get(type);
    }

    /** Sets the component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        T previous = (T) get(type);
        if (isEmpty()) {
            return previous;
        }
        if (Objects.equals(value, item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.ofNullable(value));
        }
        return previous;
    }

    /** The item's default components with this stack's changes applied. */
    public DataComponentMap getComponents() {
        if (isEmpty()) {
            return DataComponentMap.EMPTY;
        }
        Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();
        for (DataComponentType<?> type : item.components().keySet()) {
            values.put(type, item.components().get(type));
        }
        patch.forEach((type, value) -> {
            if (value.isPresent()) {
                values.put(type, value.get());
            } else {
                values.remove(type);
            }
        });
        return new DataComponentMap(values);
    }

    public DataComponentPatch getComponentsPatch() {
        return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch);
    }

    /** The item's id and the count, as a save keeps a stack, with its banner patterns (its other components are not kept). */
    public CompoundTag save() {
        // An empty stack saves as air with count 0 here; Minecraft's save throws for an empty
        // stack.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.ITEM.getKey(getItem())));
        tag.putInt("count", getCount());
        BannerPatternLayers patterns = get(DataComponents.BANNER_PATTERNS);
        if (patterns != null && !patterns.layers().isEmpty()) {
            ListTag layers = new ListTag();
            for (BannerPatternLayers.Layer layer : patterns.layers()) {
                CompoundTag saved = new CompoundTag();
                saved.putString("pattern", layer.pattern().value().assetId().toString());
                saved.putString("color", layer.color().name().toLowerCase(Locale.ROOT));
                layers.add(saved);
            }
            CompoundTag components = new CompoundTag();
            components.put("minecraft:banner_patterns", layers);
            tag.put("components", components);
        }
        return tag;
    }

    /** The saved stack; empty for an empty tag or an unknown item. */
    public static ItemStack parseOptional(CompoundTag tag) {
        if (tag.isEmpty()) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id"))), tag.getInt("count"));
        ListTag layers = tag.getCompound("components").getList("minecraft:banner_patterns", Tag.TAG_COMPOUND);
        if (!layers.isEmpty()) {
            BannerPatternLayers.Builder patterns = new BannerPatternLayers.Builder();
            for (Tag entry : layers) {
                ResourceLocation id = ResourceLocation.parse(((CompoundTag) entry).getString("pattern"));
                patterns.add(Holder.direct(new BannerPattern(id, "block.minecraft.banner." + id.getPath())),
                        DyeColor.valueOf(((CompoundTag) entry).getString("color").toUpperCase(Locale.ROOT)));
            }
            stack.set(DataComponents.BANNER_PATTERNS, patterns.build());
        }
        return stack;
    }

    /** "count namespace:path", e.g. "1 minecraft:iron_ingot". */
    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
