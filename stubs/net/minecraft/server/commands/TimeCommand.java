// Stand-in for Minecraft (net.minecraft): the /time command: set day|noon|night|midnight|<ticks>, add <ticks>.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class TimeCommand {
    private TimeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's time arguments also accept d, s and t units, and /time has a query form; this
        // stub takes only plain tick counts.
        dispatcher.register(Commands.literal("time").requires(source -> source.hasPermission(2))
                .then(Commands.literal("set")
                        .then(Commands.literal("day").executes(context -> setTime(context.getSource(), 1000)))
                        .then(Commands.literal("noon").executes(context -> setTime(context.getSource(), 6000)))
                        .then(Commands.literal("night").executes(context -> setTime(context.getSource(), 13000)))
                        .then(Commands.literal("midnight").executes(context -> setTime(context.getSource(), 18000)))
                        .then(Commands.argument("time", IntegerArgumentType.integer(0))
                                .executes(context -> setTime(context.getSource(), IntegerArgumentType.getInteger(context, "time")))))
                .then(Commands.literal("add")
                        .then(Commands.argument("time", IntegerArgumentType.integer(0))
                                .executes(context -> addTime(context.getSource(), IntegerArgumentType.getInteger(context, "time"))))));
    }

    /** Every level's day time becomes the time. */
    private static int setTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return dayTime(source);
    }

    private static int addTime(CommandSourceStack source, int time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(level.getDayTime() + time);
        }
        int now = dayTime(source);
        source.sendSuccess(() -> Component.literal("Set the time to " + now), true);
        return now;
    }

    private static int dayTime(CommandSourceStack source) {
        return (int) (source.getLevel().getDayTime() % 24000L);
    }
}
