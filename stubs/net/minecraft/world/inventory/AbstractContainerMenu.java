// Stand-in for Minecraft (net.minecraft): an open menu (a window) with its tracked data, kept in step with the viewer.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final int containerId;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    /** Where the changes go: the client viewing the menu; null for none. */
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) {
            dataSlots.add(DataSlot.forContainer(data, i));
        }
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    /** Notes every tracked value that changed since the last call, as the value the viewer now has, and sends it to the viewer. */
    public void broadcastChanges() {
        // Only the int data slots are sent here; Minecraft's menu also keeps item slots and the
        // carried stack in step.
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            if (slot.checkAndClearUpdateFlag() && synchronizer != null) {
                synchronizer.sendDataChange(this, i, slot.get());
            }
        }
    }

    /** Sends every tracked value to the viewer, changed or not. */
    public void sendAllDataToRemote() {
        for (int i = 0; i < dataSlots.size(); i++) {
            DataSlot slot = dataSlots.get(i);
            slot.checkAndClearUpdateFlag();
            if (synchronizer != null) {
                synchronizer.sendDataChange(this, i, slot.get());
            }
        }
    }

    /** The client's copy takes a tracked value the server sent. */
    public void setData(int id, int value) {
        dataSlots.get(id).set(value);
    }

    /** A button of the screen was clicked; true when it did something. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);
}
