// Stand-in for Minecraft (net.minecraft): the /fillbiome <from> <to> <biome> command: it sets the biome of the 4x4x4 biome cells of the box.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class FillBiomeCommand {
    private FillBiomeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("fillbiome").requires(source -> source.hasPermission(2))
                .then(Commands.argument("from", BlockPosArgument.blockPos())
                        .then(Commands.argument("to", BlockPosArgument.blockPos())
                                .then(Commands.argument("biome", ResourceArgument.id())
                                        .executes(context -> fill(context.getSource(), BlockPosArgument.getBlockPos(context, "from"),
                                                BlockPosArgument.getBlockPos(context, "to"), ResourceArgument.getId(context, "biome")))))));
    }

    /** Sets the biome of the 4x4x4 biome cells of the box and counts them, as the game does. */
    private static int fill(CommandSourceStack source, BlockPos from, BlockPos to, ResourceLocation biome) {
        source.getLevel().fillBiome(from, to, ResourceKey.create(Registries.BIOME, biome));
        int cells = cells(from.getX(), to.getX()) * cells(from.getY(), to.getY()) * cells(from.getZ(), to.getZ());
        source.sendSuccess(() -> Component.literal(cells + " biome entries set between " + from.getX() + ", " + from.getY() + ", " + from.getZ()
                + " and " + to.getX() + ", " + to.getY() + ", " + to.getZ()), true);
        return cells;
    }

    private static int cells(int a, int b) {
        return (Math.max(a, b) >> 2) - (Math.min(a, b) >> 2) + 1;
    }
}
