// Stand-in start: the local player's mouse at the console (use a block, click a screen's button, close the screen, fill the crafting grid), and the screen shown, printed as it changes.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class Hands {
    /** What was printed of the screen last; empty while none is shown. */
    private static List<String> shown = List.of();

    private Hands() {
    }

    /** Runs "use <x> <y> <z>", "click <button text> [#<n>]", "close" or "craft <item> x9" as the mouse does; false for any other line. */
    public static boolean run(String line) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = line.split(" ", 2);
        String argument = words.length > 1 ? words[1].trim() : "";
        switch (words[0]) {
            case "use" -> {
                String[] xyz = argument.split(" +");
                if (!argument.matches("-?\\d+ +-?\\d+ +-?\\d+")) {
                    System.out.println("Usage: use <x> <y> <z>");
                    return true;
                }
                BlockPos pos = new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
                // The player looks at the block's top face, at its centre.
                BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
                System.out.println("Used " + argument + ": " + minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, hit));
            }
            case "click" -> {
                // "click <text> #<n>" presses the n-th of the buttons with that text (a page can show one text in several columns).
                String text = argument.replaceFirst(" +#\\d+$", "");
                int skip = text.equals(argument) ? 0 : Integer.parseInt(argument.substring(argument.lastIndexOf('#') + 1)) - 1;
                AbstractWidget button = minecraft.screen == null ? null : minecraft.screen.children().stream()
                        .filter(widget -> widget.visible && widget.getMessage().getString().equals(text)).skip(Math.max(0, skip)).findFirst().orElse(null);
                if (button == null) {
                    System.out.println(minecraft.screen == null ? "No screen is open" : "No button '" + argument + "' on the screen");
                } else if (!minecraft.screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0)) {
                    System.out.println("'" + argument + "' is disabled");
                }
            }
            case "close" -> {
                if (minecraft.screen == null) {
                    System.out.println("No screen is open");
                } else {
                    minecraft.screen.onClose();
                }
            }
            case "craft" -> craft(minecraft.player.connection.serverPlayer(), argument.isEmpty() ? new String[0] : argument.split(" +"));
            default -> {
                return false;
            }
        }
        return true;
    }

    /**
     * The crafting grid, its nine slots row by row ('-' an empty one): one of each item is taken from the inventory into the
     * grid, the server's recipes match it, and a match uses the items and gives the result; else nothing is taken.
     */
    private static void craft(ServerPlayer player, String[] ids) {
        if (ids.length != 9) {
            System.out.println("Usage: craft <item> <item> ... (nine, row by row, - for an empty slot)");
            return;
        }
        Inventory inventory = player.getInventory();
        int[] taken = new int[inventory.items.size()];
        List<ItemStack> grid = new ArrayList<>();
        for (String id : ids) {
            if (id.equals("-")) {
                grid.add(ItemStack.EMPTY);
                continue;
            }
            Item item = BuiltInRegistries.ITEM.getHolder(ResourceLocation.parse(id)).map(Holder::value).orElse(null);
            int slot = 0;
            while (slot < taken.length && (item == null || !inventory.items.get(slot).is(item) || inventory.items.get(slot).getCount() <= taken[slot])) {
                slot++;
            }
            if (slot == taken.length) {
                System.out.println(item == null ? "Unknown item: " + id : "Nothing crafted: not enough [" + item.getDescription().getString() + "] in the inventory");
                return;
            }
            taken[slot]++;
            ItemStack one = inventory.items.get(slot).copy();
            one.setCount(1);
            grid.add(one);
        }
        CraftingInput input = CraftingInput.of(3, 3, grid);
        ServerLevel level = player.serverLevel();
        Optional<RecipeHolder<ShapedRecipe>> recipe = level.getServer().getRecipeManager().getRecipeFor(input, level);
        if (recipe.isEmpty()) {
            System.out.println("Nothing crafted: the grid matches no recipe");
            return;
        }
        for (int slot = 0; slot < taken.length; slot++) {
            inventory.items.get(slot).shrink(taken[slot]);
        }
        ItemStack result = recipe.get().value().assemble(input, level.registryAccess());
        System.out.println("Crafted " + result.getCount() + " [" + result.getItem().getDescription().getString() + "]");
        if (!player.addItem(result) && !result.isEmpty()) {
            player.drop(result, false);
        }
    }

    /** Draws the screen shown and prints its title, texts and buttons when they differ from what was printed last. */
    public static void showScreen() {
        Screen screen = Minecraft.getInstance().screen;
        List<String> lines = new ArrayList<>();
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.render(graphics, -1, -1, 0F);
            lines.add("Screen: " + screen.getTitle().getString());
            graphics.texts().forEach(text -> lines.add("  " + text));
            for (AbstractWidget widget : screen.children()) {
                if (widget.visible) {
                    lines.add("  [" + widget.getMessage().getString() + "]" + (widget.active ? "" : " (disabled)"));
                }
            }
        }
        if (!lines.equals(shown)) {
            (lines.isEmpty() ? List.of("Screen closed") : lines).forEach(System.out::println);
            shown = lines;
        }
    }
}
