// Stand-in for Minecraft (net.minecraft): the /summon <entity> [<x> <y> <z>] command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class SummonCommand {
    private SummonCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The game's /summon also takes an optional data tag after the position; this stub has no
        // such form.
        dispatcher.register(Commands.literal("summon").requires(source -> source.hasPermission(2))
                .then(Commands.argument("entity", ResourceArgument.resource(BuiltInRegistries.ENTITY_TYPE))
                        .executes(context -> spawn(context.getSource(), ResourceArgument.getResource(context, "entity"), context.getSource().getPosition()))
                        .then(Commands.argument("pos", Vec3Argument.vec3())
                                .executes(context -> spawn(context.getSource(), ResourceArgument.getResource(context, "entity"), Vec3Argument.getVec3(context, "pos"))))));
    }

    /** An entity of the type at the position; a mob gets its spawn setup as a summoned one; then it joins the level. */
    private static int spawn(CommandSourceStack source, Holder.Reference<EntityType<?>> type, Vec3 pos) throws CommandSyntaxException {
        ServerLevel level = source.getLevel();
        BlockPos blockPos = BlockPos.containing(pos.x, pos.y, pos.z);
        // The game rejects only positions outside its fixed spawnable bounds; this stub also
        // rejects positions outside the build height or the world border.
        if (level.isOutsideBuildHeight(blockPos) || !level.getWorldBorder().isWithinBounds(blockPos)) {
            throw new CommandSyntaxException("Invalid position for summon");
        }
        Entity entity = type.value().create(level);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), entity.getXRot());
        if (entity instanceof Mob mob) {
            EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), MobSpawnType.COMMAND, null);
        }
        if (!level.addFreshEntity(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        source.sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()), true);
        return 1;
    }
}
