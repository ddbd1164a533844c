// Stand-in for Minecraft (net.minecraft): the /setblock <x> <y> <z> <block> command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;

public final class SetBlockCommand {
    private SetBlockCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's /setblock takes a block state with properties and data, plus a destroy, keep
        // or replace mode; this stub takes only a block id.
        dispatcher.register(Commands.literal("setblock").requires(source -> source.hasPermission(2))
                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                        .then(Commands.argument("block", ResourceArgument.resource(BuiltInRegistries.BLOCK, "Unknown block type '%s'"))
                                .executes(context -> setBlock(context.getSource(), BlockPosArgument.getBlockPos(context, "pos"),
                                        ResourceArgument.<Block>getResource(context, "block").value())))));
    }

    /** The block's default state goes there (with its block entity, if it has one). */
    private static int setBlock(CommandSourceStack source, BlockPos pos, Block block) throws CommandSyntaxException {
        if (!source.getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS)) {
            throw new CommandSyntaxException("Could not set the block");
        }
        source.sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()), true);
        return 1;
    }
}
