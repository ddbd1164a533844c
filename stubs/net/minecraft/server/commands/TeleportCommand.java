// Stand-in for Minecraft (net.minecraft): the /tp command: /tp <x> <y> <z> moves the player running it, /tp <targets> <x> <y> <z> the targets.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.Locale;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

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
                        .executes(context -> teleport(context.getSource(), Vec3Argument.getVec3(context, "location"))))
                .then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("location", Vec3Argument.vec3())
                                .executes(context -> teleport(context.getSource(), EntityArgument.getEntities(context, "targets"), Vec3Argument.getVec3(context, "location"))))));
    }

    /** Each target is moved unless a listener of the teleport event (which NeoForge posts for the command) cancels it. */
    private static int teleport(CommandSourceStack source, Collection<? extends Entity> targets, Vec3 pos) {
        int moved = 0;
        for (Entity entity : targets) {
            if (!NeoForge.EVENT_BUS.post(new EntityTeleportEvent(entity, pos.x, pos.y, pos.z)).isCanceled()) {
                entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
                moved++;
            }
        }
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", DataCommands.names(targets), pos.x, pos.y, pos.z)), true);
        return moved;
    }

    private static int teleport(CommandSourceStack source, Vec3 pos) throws CommandSyntaxException {
        Entity entity = source.getPlayerOrException();
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, "Teleported %s to %f, %f, %f", entity.getName().getString(), pos.x, pos.y, pos.z)), true);
        return 1;
    }
}
