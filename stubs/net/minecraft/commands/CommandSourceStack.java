// Stand-in for Minecraft (net.minecraft): who runs a command, with what permission, and where its answers go.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final Entity entity;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this(server, player, permissionLevel, player);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, Entity entity) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
    }

    /** The same source run as another entity (as /execute as does); its answers still go to the player. */
    public CommandSourceStack withEntity(Entity entity) {
        return new CommandSourceStack(server, player, permissionLevel, entity);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The entity running the command: the player, the entity it runs as, or null for the server itself. */
    public Entity getEntity() {
        return entity;
    }

    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    /** Where the command runs: the player's position, or the origin. */
    public Vec3 getPosition() {
        return player != null ? player.position() : Vec3.ZERO;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (player != null) {
            // allowLogging is ignored; Minecraft also tells other operators when it is set.
            player.sendSystemMessage(message.get());
        }
    }

    public void sendFailure(Component message) {
        if (player != null) {
            // Sent uncoloured, where Minecraft makes failures red.
            player.sendSystemMessage(message);
        }
    }
}
