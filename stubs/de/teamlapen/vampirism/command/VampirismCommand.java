// Stand-in for Vampirism: the /vampirism command's faction forms a player uses: level <faction> <level> (any registered playable faction, Werewolves' too), lord-level <level> and skill stake2.
package de.teamlapen.vampirism.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;
import de.teamlapen.vampirism.entity.player.hunter.skills.HunterSkills;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class VampirismCommand {
    private VampirismCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("vampirism").requires(source -> source.hasPermission(2))
                .then(Commands.literal("level").then(Commands.argument("faction", reader -> {
                            int start = reader.getCursor();
                            String id = reader.readUnquotedString();
                            if (!(VampirismAPI.factionRegistry().getFactionByID(ResourceLocation.parse(id)) instanceof IPlayableFaction<?> faction)) {
                                reader.setCursor(start);
                                throw reader.error("Unknown faction " + id);
                            }
                            return faction;
                        }).then(Commands.argument("level", IntegerArgumentType.integer(0))
                                .executes(context -> setLevel(context.getSource(), context.getArgument("faction", IPlayableFaction.class),
                                        IntegerArgumentType.getInteger(context, "level"))))))
                .then(Commands.literal("lord-level").then(Commands.argument("level", IntegerArgumentType.integer(0))
                        .executes(context -> setLordLevel(context.getSource(), IntegerArgumentType.getInteger(context, "level")))))
                .then(Commands.literal("skill").then(Commands.literal("stake2")
                        .executes(context -> enableSkill(context.getSource(), HunterSkills.STAKE2.get())))));
    }

    /** Joins the faction at the level (level 0 leaves it). */
    private static int setLevel(CommandSourceStack source, IPlayableFaction<?> faction, int level) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        FactionPlayerHandler.get(player).setFactionAndLevel(faction, level);
        source.sendSuccess(() -> Component.literal(level == 0 ? "Left your faction" : "Set your level in " + faction.getID() + " to " + level), false);
        return 1;
    }

    private static int setLordLevel(CommandSourceStack source, int level) throws CommandSyntaxException {
        FactionPlayerHandler handler = FactionPlayerHandler.get(source.getPlayerOrException());
        if (handler.getCurrentFaction() == null) {
            throw new CommandSyntaxException("You have to be in a faction");
        }
        handler.setLordLevel(level);
        source.sendSuccess(() -> Component.literal("Set your lord level in " + handler.getCurrentFaction().getID() + " to " + level), false);
        return 1;
    }

    /** Enables the skill of the player's current faction. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static int enableSkill(CommandSourceStack source, ISkill skill) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        IFactionPlayer factionPlayer = FactionPlayerHandler.getCurrentFactionPlayer(player).orElse(null);
        if (factionPlayer == null || factionPlayer.getFaction() != VReference.HUNTER_FACTION) {
            throw new CommandSyntaxException("You have to be a hunter");
        }
        factionPlayer.getSkillHandler().enableSkill(skill);
        source.sendSuccess(() -> Component.literal("Enabled the skill " + skill), false);
        return 1;
    }
}
