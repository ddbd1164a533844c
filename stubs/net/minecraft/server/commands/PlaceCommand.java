// Stand-in for Minecraft (net.minecraft): the game's /place command, in the one form the runs use: /place structure <structure> [<x> <y> <z>].
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class PlaceCommand {
    private PlaceCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("place").requires(source -> source.hasPermission(2))
                .then(Commands.literal("structure")
                        .then(Commands.argument("structure", ResourceArgument.id())
                                .executes(context -> placeStructure(context.getSource(), structure(context), BlockPos.containing(context.getSource().getPosition().x, context.getSource().getPosition().y, context.getSource().getPosition().z)))
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> placeStructure(context.getSource(), structure(context), BlockPosArgument.getBlockPos(context, "pos")))))));
    }

    /** The data pack's structure of the id read; the game's error for an id it does not hold. */
    private static Holder.Reference<Structure> structure(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation id = ResourceArgument.getId(context, "structure");
        return context.getSource().getServer().registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE).getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("There is no structure with type \"" + id + "\""));
    }

    /** The structure as it starts from the position's chunk, built in the level; the game's error when it finds no point there. */
    private static int placeStructure(CommandSourceStack source, Holder.Reference<Structure> structure, BlockPos pos) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        ChunkGenerator generator = level.getChunkSource().getGenerator();
        StructureStart start = structure.value().generate(level.registryAccess(), generator, generator.getBiomeSource(), level.getChunkSource().randomState(),
                level.getServer().getStructureManager(), level.getChunkSource().randomState().seed(), new ChunkPos(pos), 0, level, biome -> true);
        // The game's /place also fails when the structure's chunks are not loaded, and it builds
        // the structure chunk by chunk across its bounding box; this stub makes neither check and
        // places the whole start in one call.
        if (!start.isValid()) {
            throw new CommandSyntaxException("Failed to place structure");
        }
        start.placeInWorld(level, level.getRandom());
        source.sendSuccess(() -> Component.literal("Generated structure \"" + structure.key().location() + "\" at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }
}
