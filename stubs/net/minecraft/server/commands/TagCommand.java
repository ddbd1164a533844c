// Stand-in for Minecraft (net.minecraft): the /tag <targets> add <name> command, for the entities' own tags.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class TagCommand {
    private TagCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tag").requires(source -> source.hasPermission(2))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.literal("add").then(Commands.argument("name", StringArgumentType.word())
                                .executes(context -> add(context.getSource(), EntityArgument.getEntities(context, "targets"),
                                        StringArgumentType.getString(context, "name")))))));
    }

    private static int add(CommandSourceStack source, Collection<? extends Entity> targets, String name) throws CommandSyntaxException {
        int added = 0;
        for (Entity target : targets) {
            // Adding to the tag set directly skips the game's Entity.addTag limit of 1024 tags per
            // entity.
            if (target.getTags().add(name)) {
                added++;
            }
        }
        if (added == 0) {
            throw new CommandSyntaxException("Nothing changed. The entities already have the tag or have too many tags");
        }
        source.sendSuccess(() -> Component.literal("Added tag '" + name + "' to " + DataCommands.names(targets)), true);
        return added;
    }
}
