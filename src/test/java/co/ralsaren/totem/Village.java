/*
 * Test helper that places a faction-controlled totem at a fixed position and lets a test act on it
 * as a player. A test can go through the server action call, read the saved village compound,
 * right-click the totem, or open its screen and press buttons by label. Inventory helpers give and
 * count items. Tests call build first, since store, act and the screen all address POS.
 */
package co.ralsaren.totem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import co.ralsaren.totem.client.TotemScreen;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.vampirism.core.ModBlocks;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A totem at POS of a village the player's faction controls, and the player's hands on it. */
final class Village {
    static final BlockPos POS = new BlockPos(3, 64, 0);

    private Village() {
    }

    static TotemBlockEntity build(ServerPlayer player, IPlayableFaction<?> faction) {
        ServerLevel level = player.serverLevel();
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(POS, ModBlocks.TOTEM_TOP.get().defaultBlockState(), 3);
        TotemBlockEntity totem = (TotemBlockEntity) level.getBlockEntity(POS);
        // A tag holding only the controlling faction id is loaded into the new block entity, and
        // the player then joins that faction at level 1.
        CompoundTag controlled = new CompoundTag();
        controlled.putString("controlling", faction.getID().toString());
        totem.loadWithComponents(controlled, level.registryAccess());
        FactionPlayerHandler.get(player).setFactionAndLevel(faction, 1);
        return totem;
    }

    /** Presses the screen's button of the id, on the server. */
    static boolean act(ServerPlayer player, int id) {
        return TotemService.action(player, POS, id);
    }

    static CompoundTag store(ServerPlayer player) {
        // Returns the village's saved compound, keyed by the packed POS; tests read and write it
        // directly.
        return TotemStore.get(player.serverLevel()).village(POS.asLong());
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    static void give(ServerPlayer player, Item item, int count) {
        player.addItem(new ItemStack(item, count));
    }

    static int count(ServerPlayer player, Item item) {
        // Sums the main inventory and hotbar only; armour and offhand slots are not counted.
        return player.getInventory().items.stream().filter(stack -> stack.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** Right-clicks the totem with the main hand. */
    static void use(ServerPlayer player) {
        // Aims at the centre of the totem's top face.
        player.gameMode.useItemOn(player, player.serverLevel(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(POS.getX() + .5, POS.getY() + 1, POS.getZ() + .5), Direction.UP, POS, false));
    }

    static TotemScreen open(ServerPlayer player) {
        // Relies on the use opening the screen client-side in the same process; the cast fails if
        // any other screen is showing.
        use(player);
        return (TotemScreen) Minecraft.getInstance().screen;
    }

    /** Renders the screen (its buttons follow the synced data), then presses the button of the key's text; false when disabled. */
    static boolean click(TotemScreen screen, String key, Object... args) {
        // Rendering first lets the buttons take their active state and labels from the latest
        // synced data.
        screen.render(new GuiGraphics(), 0, 0, 0);
        String label = Component.translatable("vco.totem." + key, args).getString();
        // A label matches exactly or as a prefix followed by ": ", so buttons that show a value
        // after their name are still found.
        AbstractWidget widget = screen.children().stream().filter(each -> each.getMessage().getString().equals(label) || each.getMessage().getString().startsWith(label + ": ")).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
        if (!widget.active) return false;
        // Clicks one pixel inside the widget with the left button, and the screen must report the
        // click handled.
        assertTrue(screen.mouseClicked(widget.getX() + 1, widget.getY() + 1, 0), key);
        return true;
    }
}
