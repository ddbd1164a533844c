// Stand-in for Minecraft (net.minecraft): the /advancement grant <targets> only <advancement> [<criterion>] command.
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Only the grant-only branch is registered; the game's /advancement also has revoke and the
 * everything, from, through and until modes.
 */
public final class AdvancementCommands {
    private AdvancementCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("advancement").requires(source -> source.hasPermission(2))
                .then(Commands.literal("grant").then(Commands.argument("targets", EntityArgument.players())
                        .then(Commands.literal("only").then(Commands.argument("advancement", ResourceArgument.id())
                                .executes(context -> grant(context, null))
                                .then(Commands.argument("criterion", StringArgumentType.word())
                                        .executes(context -> grant(context, StringArgumentType.getString(context, "criterion")))))))));
    }

    /** Grants the criterion, or every criterion of the advancement, to each player. */
    private static int grant(CommandContext<CommandSourceStack> context, String criterion) throws CommandSyntaxException {
        ResourceLocation id = ResourceArgument.getId(context, "advancement");
        AdvancementHolder advancement = context.getSource().getServer().getAdvancements().get(id);
        if (advancement == null) {
            throw new CommandSyntaxException("Unknown advancement: " + id);
        }
        if (criterion != null && !advancement.value().criteria().contains(criterion)) {
            throw new CommandSyntaxException("Advancement " + name(advancement) + " does not contain the criterion '" + criterion + "'");
        }
        Collection<? extends Entity> targets = EntityArgument.getEntities(context, "targets");
        List<String> criteria = criterion != null ? List.of(criterion) : List.copyOf(advancement.value().criteria());
        int granted = 0;
        for (Entity target : targets) {
            boolean changed = false;
            for (String each : criteria) {
                changed |= ((ServerPlayer) target).getAdvancements().award(advancement, each);
            }
            granted += changed ? 1 : 0;
        }
        String what = criterion != null ? "criterion '" + criterion + "' of advancement " + name(advancement) : "the advancement " + name(advancement);
        if (granted == 0) {
            throw new CommandSyntaxException("Couldn't grant " + what + " to " + DataCommands.names(targets) + " as they already have it");
        }
        context.getSource().sendSuccess(() -> Component.literal("Granted " + what + " to " + DataCommands.names(targets)), true);
        return granted;
    }

    /** The advancement's title in brackets, or its id when it has no display. */
    private static String name(AdvancementHolder advancement) {
        return advancement.value().display().map(display -> "[" + display.title().getString() + "]").orElse(advancement.id().toString());
    }
}
