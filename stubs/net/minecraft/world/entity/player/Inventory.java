// Stand-in for Minecraft (net.minecraft): a player's inventory: 36 main slots (the first 9 the hotbar), 4 armour slots and the offhand.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
    /** The selected hotbar slot, 0 to 8. */
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    /** The stack in the selected hotbar slot. */
    public ItemStack getSelected() {
        return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
    }

    /** Puts the stack into the first empty main slot; false when there is none. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // The game first tops up matching stacks; this fills only empty slots.
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                items.set(slot, stack.copy());
                stack.setCount(0);
                setChanged();
                return true;
            }
        }
        return false;
    }

    /** Main slots first, then armour, then the offhand. */
    @Override
    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                return compartment.get(slot);
            }
            slot -= compartment.size();
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        for (NonNullList<ItemStack> compartment : compartments) {
            if (slot < compartment.size()) {
                compartment.set(slot, stack);
                return;
            }
            slot -= compartment.size();
        }
    }

    /** Each stack that is not empty, with its slot. */
    public ListTag save(ListTag list) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                CompoundTag tag = getItem(slot).save();
                // The game stores armour slots from 100 and the offhand at 150; here it is the
                // flat index.
                tag.putInt("Slot", slot);
                list.add(tag);
            }
        }
        return list;
    }

    /** Empties the inventory, then puts each saved stack back into its slot. */
    public void load(ListTag list) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            setItem(slot, ItemStack.EMPTY);
        }
        for (Tag entry : list) {
            setItem(((CompoundTag) entry).getInt("Slot"), ItemStack.parseOptional((CompoundTag) entry));
        }
    }

    /** Counts the change, as the game does for its clients to notice. */
    @Override
    public void setChanged() {
        timesChanged++;
    }
}
