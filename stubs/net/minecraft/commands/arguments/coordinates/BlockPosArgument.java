// Stand-in for Minecraft (net.minecraft): a command argument of a block position, whole coordinates each absolute or relative (~).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class BlockPosArgument {
    private BlockPosArgument() {
    }

    public static ArgumentType<Vec3Argument.Coordinates> blockPos() {
        // No local (^) coordinates here, unlike Minecraft.
        return reader -> Vec3Argument.Coordinates.read(reader, true);
    }

    public static BlockPos getBlockPos(CommandContext<CommandSourceStack> context, String name) {
        Vec3 pos = context.getArgument(name, Vec3Argument.Coordinates.class).resolve(context.getSource().getPosition());
        return BlockPos.containing(pos.x, pos.y, pos.z);
    }
}
