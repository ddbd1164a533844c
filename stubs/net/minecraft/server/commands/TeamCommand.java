// Stand-in for Minecraft (net.minecraft): the /team list <team> command, which names the members of a scoreboard team.
package net.minecraft.server.commands;

import java.util.Collection;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.PlayerTeam;

public final class TeamCommand {
    private TeamCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's /team list also runs with no team name and then lists every team; this stub
        // requires a name.
        dispatcher.register(Commands.literal("team").requires(source -> source.hasPermission(2))
                .then(Commands.literal("list").then(Commands.argument("team", StringArgumentType.word())
                        .executes(context -> list(context.getSource(), StringArgumentType.getString(context, "team"))))));
    }

    private static int list(CommandSourceStack source, String name) throws CommandSyntaxException {
        PlayerTeam team = source.getLevel().getScoreboard().getPlayerTeam(name);
        if (team == null) {
            throw new CommandSyntaxException("Unknown team '" + name + "'");
        }
        Collection<String> members = team.getPlayers();
        if (members.isEmpty()) {
            source.sendSuccess(() -> Component.literal("There are no members on team [" + name + "]"), false);
        } else {
            source.sendSuccess(() -> Component.literal("Team [" + name + "] has " + members.size() + " members: " + String.join(", ", members)), false);
        }
        return members.size();
    }
}
