// Stand-in for Minecraft (net.minecraft): the server's command dispatcher with the game's commands, and how a typed line is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.teamlapen.vampirism.command.VampirismCommand;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.commands.AdvancementCommands;
import net.minecraft.server.commands.AttributeCommand;
import net.minecraft.server.commands.DamageCommand;
import net.minecraft.server.commands.DataCommands;
import net.minecraft.server.commands.DifficultyCommand;
import net.minecraft.server.commands.EffectCommands;
import net.minecraft.server.commands.ExecuteCommand;
import net.minecraft.server.commands.FillBiomeCommand;
import net.minecraft.server.commands.GiveCommand;
import net.minecraft.server.commands.ItemCommands;
import net.minecraft.server.commands.KillCommand;
import net.minecraft.server.commands.PlaceCommand;
import net.minecraft.server.commands.SetBlockCommand;
import net.minecraft.server.commands.SummonCommand;
import net.minecraft.server.commands.TagCommand;
import net.minecraft.server.commands.TeamCommand;
import net.minecraft.server.commands.TeleportCommand;
import net.minecraft.server.commands.TickCommand;
import net.minecraft.server.commands.TimeCommand;

/**
 * Registers only part of the game's commands, fewer than Minecraft's own class does, plus one
 * command that comes from outside the game. Lines run through performPrefixedCommand, which drops
 * a leading slash, reports any error to the source as a failure and returns 0.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The game's own commands, and Vampirism's, which that mod registers for its players; /fillbiome reads its biomes from the registries. */
    public Commands(RegistryAccess registries) {
        TimeCommand.register(dispatcher);
        TickCommand.register(dispatcher);
        DifficultyCommand.register(dispatcher);
        TeleportCommand.register(dispatcher);
        SummonCommand.register(dispatcher);
        SetBlockCommand.register(dispatcher);
        FillBiomeCommand.register(dispatcher, registries);
        GiveCommand.register(dispatcher);
        ItemCommands.register(dispatcher);
        EffectCommands.register(dispatcher);
        DamageCommand.register(dispatcher);
        KillCommand.register(dispatcher);
        TagCommand.register(dispatcher);
        AdvancementCommands.register(dispatcher);
        DataCommands.register(dispatcher);
        ExecuteCommand.register(dispatcher);
        TeamCommand.register(dispatcher);
        PlaceCommand.register(dispatcher);
        AttributeCommand.register(dispatcher);
        VampirismCommand.register(dispatcher);
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a line, with or without its leading slash; an error goes back to the source as a failure. */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + exception));
        }
        return 0;
    }
}
