// Stand-in for Minecraft (net.minecraft): the /execute if entity <selector> and /execute as <targets> on target run <command> commands.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public final class ExecuteCommand {
    private ExecuteCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("execute").requires(source -> source.hasPermission(2))
                .then(Commands.literal("if").then(Commands.literal("entity").then(Commands.argument("entities", EntityArgument.entities())
                        .executes(context -> {
                            int count = EntityArgument.findEntities(context, "entities").size();
                            if (count == 0) {
                                // The game throws a command error when the test fails, while this
                                // stub sends a failure message and returns 0.
                                context.getSource().sendFailure(Component.literal("Test failed"));
                                return 0;
                            }
                            context.getSource().sendSuccess(() -> Component.literal("Test passed, count: " + count), false);
                            return count;
                        }))))
                .then(Commands.literal("as").then(Commands.argument("targets", EntityArgument.entities()).then(Commands.literal("on").then(Commands.literal("target")
                        .then(Commands.literal("run").then(Commands.argument("command", StringArgumentType.greedyString()).executes(context -> {
                            // Runs the command once as each target's attack target; those with none run nothing.
                            int result = 0;
                            for (Entity entity : EntityArgument.findEntities(context, "targets")) {
                                if (entity instanceof Mob mob && mob.getTarget() != null) {
                                    result += dispatcher.execute(StringArgumentType.getString(context, "command"), context.getSource().withEntity(mob.getTarget()));
                                }
                            }
                            return result;
                        }))))))));
    }
}
