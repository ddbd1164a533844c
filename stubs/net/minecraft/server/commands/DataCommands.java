// Stand-in for Minecraft (net.minecraft): the /data get entity <target> [<path>] command: the entity's saved data, as the game prints it.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class DataCommands {
    private DataCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("data").requires(source -> source.hasPermission(2))
                .then(Commands.literal("get").then(Commands.literal("entity")
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(context -> get(context.getSource(), EntityArgument.getEntity(context, "target"), null))
                                .then(Commands.argument("path", StringArgumentType.word())
                                        .executes(context -> get(context.getSource(), EntityArgument.getEntity(context, "target"),
                                                StringArgumentType.getString(context, "path"))))))));
    }

    /** The whole save of the entity, or the value at the dotted path of compound keys in it. */
    private static int get(CommandSourceStack source, Entity entity, String path) throws CommandSyntaxException {
        CompoundTag data = entity.saveWithoutId(new CompoundTag());
        String shown = data.toString();
        if (path != null) {
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++) {
                data = data.getCompound(keys[i]);
            }
            if (!data.contains(keys[keys.length - 1])) {
                throw new CommandSyntaxException("Found no elements matching " + path);
            }
            shown = data.getAsSnbt(keys[keys.length - 1]);
        }
        String text = entity.getName().getString() + " has the following entity data: " + shown;
        source.sendSuccess(() -> Component.literal(text), false);
        // Always 1 here; the game returns the number, length or size found.
        return 1;
    }

    /** One entity by its name, or how many there are, as the game's command lines name their targets. */
    static String names(Collection<? extends Entity> targets) {
        // Entities here; the game says players for /give and /advancement, targets for /effect.
        return targets.size() == 1 ? targets.iterator().next().getName().getString() : targets.size() + " entities";
    }
}
