// Stand-in for NeoForge: what NeoForge adds to players.
package net.neoforged.neoforge.common.extensions;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;

public interface IPlayerExtension {
    /** Opens the menu with the block position as its extra data. */
    default OptionalInt openMenu(MenuProvider menuProvider, BlockPos pos) {
        return openMenu(menuProvider, buffer -> buffer.writeBlockPos(pos));
    }

    /**
     * Opens the menu, writing the extra data the client's menu factory reads; gives the window id.
     * Only a server player opens menus; others give empty.
     */
    default OptionalInt openMenu(MenuProvider menuProvider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }
}
