// Stand-in for Minecraft (net.minecraft): the /tp [<targets>] <x> <y> <z> command, which moves the targets, or the player running it.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public final class TeleportCommand {
    private TeleportCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("tp").requires(source -> source.hasPermission(2))
                .then(Commands.argument("location", Vec3Argument.vec3())
                        .executes(context -> teleport(context.getSource(), List.of(context.getSource().getPlayerOrException()), Vec3Argument.getVec3(context, "location"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(context -> teleport(context.getSource(), EntityArgument.getEntities(context, "targets"), Vec3Argument.getVec3(context, "location"))))));
    }

    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        for (Entity entity : targets) {
            // NeoForge posts the teleport event for the command; a listener may cancel it.
            if (!NeoForge.EVENT_BUS.post(new EntityTeleportEvent(entity, pos.x, pos.y, pos.z)).isCanceled()) {
                // No bounds check here; the game fails with an invalid-position error outside the
                // world.
                entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
            }
        }
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", DataCommands.names(targets), pos.x, pos.y, pos.z)), true);
        return targets.size();
    }
}
