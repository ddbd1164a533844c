// Stand-in for Minecraft (net.minecraft): the screen registered for each menu type, made when the server opens a menu of that type.
package net.minecraft.client.gui.screens;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();

    private MenuScreens() {
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends AbstractContainerScreen<T>> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        if (SCREENS.putIfAbsent(type, constructor) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    /** The menu types that have a screen, in the order registered. */
    public static Set<MenuType<?>> registered() {
        return SCREENS.keySet();
    }

    /**
     * The server opened a menu of the type: the client's copy of the menu is built from the extra
     * data sent with it, becomes the local player's open menu, and its screen is shown. A type
     * without a screen shows nothing.
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft minecraft, int containerId, Component title,
            RegistryFriendlyByteBuf data) {
        ScreenConstructor<T, ?> constructor = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (constructor == null) {
            System.out.println("Failed to create screen for menu type: " + type);
            return;
        }
        Inventory inventory = minecraft.player.getInventory();
        AbstractContainerScreen<T> screen = constructor.create(type.create(containerId, inventory, data), inventory, title);
        minecraft.player.containerMenu = screen.getMenu();
        minecraft.setScreen(screen);
    }
}
