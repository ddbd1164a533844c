// Stand-in for Minecraft (net.minecraft): the /damage <target> <amount> [<damage type>] [by <entity>] command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DamageCommand {
    private DamageCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("damage").requires(source -> source.hasPermission(2))
                .then(Commands.argument("target", EntityArgument.entity())
                        .then(Commands.argument("amount", FloatArgumentType.floatArg(0.0F))
                                .executes(context -> damage(context, ResourceLocation.withDefaultNamespace("generic"), null))
                                .then(Commands.argument("damageType", ResourceArgument.id())
                                        .executes(context -> damage(context, ResourceArgument.getId(context, "damageType"), null))
                                        .then(Commands.literal("by").then(Commands.argument("entity", EntityArgument.entity())
                                                .executes(context -> damage(context, ResourceArgument.getId(context, "damageType"),
                                                        EntityArgument.getEntity(context, "entity")))))))));
    }

    /** A hit of that type, dealt and caused by the entity when one is given, through the target's own damage. */
    private static int damage(CommandContext<CommandSourceStack> context, ResourceLocation type, Entity by) throws CommandSyntaxException {
        Entity target = EntityArgument.getEntity(context, "target");
        float amount = FloatArgumentType.getFloat(context, "amount");
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, type);
        // The game reads the type from the damage type registry and rejects an unknown id when it
        // parses the command; this stub builds a damage type from whatever id is given, named by
        // its path.
        DamageSource source = new DamageSource(new Holder.Reference<>(key, new DamageType(type.getPath())), by, by);
        // The game calls hurt on any entity, but this stub rejects every target that is not
        // living, with the invulnerable message.
        if (!(target instanceof LivingEntity living) || !living.hurt(source, amount)) {
            throw new CommandSyntaxException("Target is invulnerable to the given damage type");
        }
        context.getSource().sendSuccess(() -> Component.literal("Applied " + amount + " damage to " + target.getName().getString()), true);
        return 1;
    }
}
