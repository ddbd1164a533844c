// Stand-in for Minecraft (net.minecraft): the /tp <x> <y> <z> command, which moves the player running it.
package net.minecraft.server.commands;

import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TeleportCommand {
    private TeleportCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(2))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(context -> teleport(context.getSource(), Vec3Argument.getVec3(context, "location")))));
    }

    private static int teleport(CommandSourceStack source, Vec3 pos) throws CommandSyntaxException {
        Entity entity = source.getPlayerOrException();
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", entity.getName().getString(), pos.x, pos.y, pos.z)), true);
        return 1;
    }
}
