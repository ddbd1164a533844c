// Stand-in for Minecraft (net.minecraft): the /effect give <targets> <effect> [<seconds>] [<amplifier>] and /effect clear <targets> commands.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectCommands {
    private EffectCommands() {
    }

    /**
     * The game also accepts /effect clear with no targets or with one effect, and a give with
     * infinite or a hide-particles flag; this stub registers neither.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("effect").requires(source -> source.hasPermission(2))
                .then(Commands.literal("clear").then(Commands.argument("targets", EntityArgument.entities())
                        .executes(context -> clear(context.getSource(), EntityArgument.getEntities(context, "targets")))))
                .then(Commands.literal("give").then(Commands.argument("targets", EntityArgument.entities())
                        .then(Commands.argument("effect", ResourceArgument.resource(BuiltInRegistries.MOB_EFFECT))
                                .executes(context -> give(context, 30, 0))
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(context -> give(context, IntegerArgumentType.getInteger(context, "seconds"), 0))
                                        .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(context -> give(context, IntegerArgumentType.getInteger(context, "seconds"),
                                                        IntegerArgumentType.getInteger(context, "amplifier")))))))));
    }

    private static int give(CommandContext<CommandSourceStack> context, int seconds, int amplifier) throws CommandSyntaxException {
        Holder.Reference<MobEffect> effect = ResourceArgument.getResource(context, "effect");
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        int applied = 0;
        for (Entity target : targets) {
            // The game counts an instant effect's seconds as ticks and gives it one tick by
            // default, but this stub always multiplies the seconds by 20 ticks.
            if (target instanceof LivingEntity living && living.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier, false, true))) {
                applied++;
            }
        }
        if (applied == 0) {
            throw new CommandSyntaxException("Unable to apply this effect (target is either immune to effects, or has something stronger)");
        }
        String name = effectName(effect);
        context.getSource().sendSuccess(() -> Component.literal("Applied effect " + name + " to " + DataCommands.names(targets)), true);
        return applied;
    }

    private static int clear(CommandSourceStack source, Collection<? extends Entity> targets) throws CommandSyntaxException {
        int cleared = 0;
        for (Entity target : targets) {
            if (target instanceof LivingEntity living && !living.getActiveEffects().isEmpty()) {
                List<Holder<MobEffect>> effects = living.getActiveEffects().stream().map(MobEffectInstance::getEffect).toList();
                effects.forEach(living::removeEffect);
                cleared++;
            }
        }
        if (cleared == 0) {
            throw new CommandSyntaxException("Target has no effects to remove");
        }
        source.sendSuccess(() -> Component.literal("Removed every effect from " + DataCommands.names(targets)), true);
        return cleared;
    }

    /** The effect's name from the language file. */
    static String effectName(Holder.Reference<MobEffect> effect) {
        ResourceLocation id = effect.key().location();
        return Component.translatable("effect." + id.getNamespace() + "." + id.getPath()).getString();
    }
}
