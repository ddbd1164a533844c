// Stand-in for Minecraft (net.minecraft): a numbered row of item stacks (an inventory, a chest).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Marks the contents as changed. */
    void setChanged();
}
