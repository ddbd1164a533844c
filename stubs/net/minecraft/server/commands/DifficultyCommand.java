// Stand-in for Minecraft (net.minecraft): the /difficulty command.
package net.minecraft.server.commands;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Difficulty;

/**
 * The game also answers a bare /difficulty with the current difficulty; this stub registers no
 * command without an argument.
 */
public final class DifficultyCommand {
    private DifficultyCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> command = Commands.literal("difficulty").requires(source -> source.hasPermission(2));
        for (Difficulty difficulty : Difficulty.values()) {
            command.then(Commands.literal(difficulty.name().toLowerCase(Locale.ROOT)).executes(context -> setDifficulty(context.getSource(), difficulty)));
        }
        dispatcher.register(command);
    }

    private static int setDifficulty(CommandSourceStack source, Difficulty difficulty) {
        String name = difficulty.name().charAt(0) + difficulty.name().substring(1).toLowerCase(Locale.ROOT);
        if (source.getServer().getDifficulty() == difficulty) {
            // The game throws a command error here, while this stub sends a failure message and
            // returns 0.
            source.sendFailure(Component.literal("The difficulty did not change; it is already set to " + name));
            return 0;
        }
        source.getServer().setDifficulty(difficulty);
        source.sendSuccess(() -> Component.literal("The difficulty has been set to " + name), true);
        return 0;
    }
}
