// Stand-in for Minecraft (net.minecraft): the menu of a player's own inventory, open whenever no other menu is.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        // Builds no slots and ignores its arguments, unlike Minecraft's.
        super(null, 0);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click moves nothing here: the stand-in inventory has no crafting grid or armour slots to move between. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
