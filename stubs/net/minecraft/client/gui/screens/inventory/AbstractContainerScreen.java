// Stand-in for Minecraft (net.minecraft): the screen of a menu: a panel of imageWidth by imageHeight centred in the window, showing the client's copy of the menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /**
     * The size starts at 0 here. Minecraft's starts at 176 by 166.
     */
    protected int imageWidth;
    protected int imageHeight;
    /** The panel's top left corner in the window. */
    protected int leftPos;
    protected int topPos;
    protected final T menu;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    /** Centres the panel in the window. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Closing the screen closes the menu, on the server too. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    /** The panel's background, then the widgets, then the labels. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderLabels(graphics, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** The labels, drawn relative to the panel's corner. */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /** The tooltip of the item under the mouse; a menu without slots has none. */
    protected void renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
