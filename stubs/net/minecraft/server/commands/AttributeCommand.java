// Stand-in for Minecraft (net.minecraft): the /attribute <target> <attribute> get command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Only the get branch is registered, with no optional scale, so the result is the value cast to an
 * int; the game also has base and modifier subcommands.
 */
public final class AttributeCommand {
    private AttributeCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("attribute").requires(source -> source.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.argument("attribute", ResourceArgument.resource(BuiltInRegistries.ATTRIBUTE))
                                .then(Commands.literal("get")
                                        .executes(context -> get(context.getSource(), EntityArgument.getEntity(context, "target"),
                                                ResourceArgument.getResource(context, "attribute")))))));
    }

    /** The target's value of the attribute, its modifiers applied; the game's errors for an entity that is not living or has no such attribute. */
    private static int get(CommandSourceStack source, Entity target, Holder<Attribute> attribute) throws CommandSyntaxException {
        String name = Component.translatable(attribute.value().getDescriptionId()).getString();
        if (!(target instanceof LivingEntity living)) {
            throw new CommandSyntaxException(target.getName().getString() + " is not a valid entity for this command");
        }
        AttributeInstance instance = living.getAttribute(attribute);
        if (instance == null) {
            throw new CommandSyntaxException("Entity " + target.getName().getString() + " has no attribute " + name);
        }
        double value = instance.getValue();
        source.sendSuccess(() -> Component.literal("Value of attribute " + name + " for " + target.getName().getString() + " is " + value), false);
        return (int) value;
    }
}
