/*
 * Server-side container menu for one totem position that exposes 28 synced int data slots and no
 * item slots. On the server the slots are refilled by TotemService.sync when the menu is built, on
 * each broadcastChanges and after every button click. Buttons are forwarded to TotemService.action
 * only while stillValid holds.
 */
package co.ralsaren.totem;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;

public final class TotemMenu extends AbstractContainerMenu {
    public final SimpleContainerData data = new SimpleContainerData(28);
    public final BlockPos pos;
    private final Player viewer;

    public TotemMenu(int id, Inventory inventory, BlockPos pos) {
        super(TotemRegistry.MENU, id);
        // An immutable copy keeps the menu tied to this position even if the caller later mutates
        // a mutable BlockPos.
        this.pos = pos.immutable();
        this.viewer = inventory.player;
        addDataSlots(data);
        refresh();
    }

    private void refresh() {
        // On the client nothing is computed; the values arrive through the data slots.
        if (viewer instanceof ServerPlayer player) TotemService.sync(player, pos, data);
    }

    @Override
    public void broadcastChanges() {
        // Refreshing first means values changed since the last tick go out in this same broadcast.
        refresh();
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is the squared distance, so the player must stay within 8 blocks of the block
        // centre.
        return player.isAlive()
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0
                && player.level().getBlockEntity(pos) instanceof TotemBlockEntity;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (!(player instanceof ServerPlayer serverPlayer) || !stillValid(player)) return false;
        boolean result = TotemService.action(serverPlayer, pos, id);
        refresh();
        broadcastChanges();
        return result;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
