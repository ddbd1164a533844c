// Stand-in for Minecraft (net.minecraft): the /execute if entity <selector> command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;

public final class ExecuteCommand {
    private ExecuteCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("execute").requires(source -> source.hasPermission(2))
                .then(Commands.literal("if").then(Commands.literal("entity").then(Commands.argument("entities", EntityArgument.entities())
                        .executes(context -> {
                            int count = EntityArgument.findEntities(context, "entities").size();
                            if (count == 0) {
                                context.getSource().sendFailure(Component.literal("Test failed"));
                                return 0;
                            }
                            context.getSource().sendSuccess(() -> Component.literal("Test passed, count: " + count), false);
                            return count;
                        })))));
    }
}
