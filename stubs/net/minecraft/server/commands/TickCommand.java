// Stand-in for Minecraft (net.minecraft): the /tick sprint command: runs that many ticks at once.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public final class TickCommand {
    private TickCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tick").requires(source -> source.hasPermission(3))
                .then(Commands.literal("sprint")
                        .then(Commands.argument("time", IntegerArgumentType.integer(1))
                                .executes(context -> sprint(context.getSource(), IntegerArgumentType.getInteger(context, "time"))))));
    }

    /** The server ticks that many times as fast as it can; then the start goes on at 20 ticks a second. */
    private static int sprint(CommandSourceStack source, int ticks) {
        MinecraftServer server = source.getServer();
        long start = System.nanoTime();
        // The game spreads a sprint over later server loops; here it finishes before returning.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
        double millisPerTick = Math.max(1.0E-6, (System.nanoTime() - start) / 1.0E6 / ticks);
        source.sendSuccess(() -> Component.literal(String.format("Sprint completed with %.2f average ticks per second, or %.2f ms per tick",
                1000.0 / millisPerTick, millisPerTick)), true);
        return 1;
    }
}
