// Stand-in for Minecraft (net.minecraft): the /give <targets> <item> [<count>] command.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GiveCommand {
    private GiveCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("give").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.argument("item", ResourceArgument.resource(BuiltInRegistries.ITEM, "Unknown item '%s'"))
                                .executes(context -> give(context.getSource(), ResourceArgument.<Item>getResource(context, "item").value(),
                                        EntityArgument.getEntities(context, "targets"), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .executes(context -> give(context.getSource(), ResourceArgument.<Item>getResource(context, "item").value(),
                                                EntityArgument.getEntities(context, "targets"), IntegerArgumentType.getInteger(context, "count")))))));
    }

    /** Each player gets the items in their inventory; what does not fit is dropped at their feet. */
    private static int give(CommandSourceStack source, Item item, Collection<? extends Entity> targets, int count) throws CommandSyntaxException {
        for (Entity target : targets) {
            // The game splits the count into stacks of the item's maximum size and caps the total;
            // this stub makes one stack of the whole count with no limit.
            ItemStack stack = new ItemStack(item, count);
            Player player = (Player) target;
            if (!player.addItem(stack) && !stack.isEmpty()) {
                player.drop(stack, false);
            }
        }
        String name = item.getDescription().getString();
        source.sendSuccess(() -> Component.literal("Gave " + count + " [" + name + "] to " + DataCommands.names(targets)), true);
        return targets.size();
    }
}
