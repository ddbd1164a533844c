// Stand-in for Minecraft (net.minecraft): a command argument naming entities: a player's name, or the selectors @s, @p and @e[type=,sort=nearest,limit=,distance=..].
package net.minecraft.commands.arguments;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class EntityArgument {
    private EntityArgument() {
    }

    public static ArgumentType<Selector> entity() {
        return reader -> read(reader, true, false);
    }

    public static ArgumentType<Selector> entities() {
        return reader -> read(reader, false, false);
    }

    public static ArgumentType<Selector> players() {
        return reader -> read(reader, false, true);
    }

    public static Entity getEntity(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getEntities(context, name).iterator().next();
    }

    /** The entities selected, at least one. */
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = findEntities(context, name);
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }

    /** The entities selected, maybe none. */
    public static List<Entity> findEntities(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Selector.class).find(context.getSource());
    }

    private static Selector read(StringReader reader, boolean single, boolean playersOnly) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') {
            String player = reader.readUnquotedString();
            if (player.isEmpty()) {
                throw reader.error("Invalid name or UUID");
            }
            return new Selector(player, null, false, 1, -1);
        }
        reader.skip();
        char kind = reader.canRead() ? reader.read() : ' ';
        if (kind != 's' && kind != 'p' && kind != 'e') {
            reader.setCursor(start);
            throw reader.error("Unknown selector type '@" + kind + "'");
        }
        EntityType<?> type = kind == 'e' ? null : EntityType.PLAYER;
        boolean nearest = kind == 'p';
        int limit = kind == 'e' ? Integer.MAX_VALUE : 1;
        double distance = -1;
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            while (reader.canRead() && reader.peek() != ']') {
                int optionStart = reader.getCursor();
                String option = readUntil(reader, ",]");
                int equals = option.indexOf('=');
                String key = equals < 0 ? option : option.substring(0, equals);
                String value = equals < 0 ? "" : option.substring(equals + 1);
                switch (key) {
                    case "type" -> {
                        type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(value));
                        if (type == null) {
                            reader.setCursor(optionStart);
                            throw reader.error("Invalid or unknown entity type '" + value + "'");
                        }
                    }
                    // Any sort value other than nearest leaves the order as found, where the game
                    // also takes furthest, random and arbitrary and rejects any other value.
                    case "sort" -> nearest = value.equals("nearest");
                    case "limit" -> limit = parseNumber(reader, optionStart, value).intValue();
                    // Only an upper bound is read, so distance=5 means up to 5 blocks here, where
                    // the game reads it as exactly 5. A negative bound turns the limit off here,
                    // where the game rejects it.
                    case "distance" -> distance = parseNumber(reader, optionStart, value.startsWith("..") ? value.substring(2) : value).doubleValue();
                    default -> {
                        reader.setCursor(optionStart);
                        throw reader.error("Unknown option '" + key + "'");
                    }
                }
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                }
            }
            if (!reader.canRead()) {
                throw reader.error("Expected end of options");
            }
            reader.skip();
        }
        if (single && limit > 1) {
            reader.setCursor(start);
            throw reader.error("Only one entity is allowed, but the provided selector allows more than one");
        }
        if (playersOnly && type != EntityType.PLAYER) {
            reader.setCursor(start);
            throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
        }
        return new Selector(kind == 's' ? "@s" : null, type, nearest, limit, distance);
    }

    private static String readUntil(StringReader reader, String ends) {
        int start = reader.getCursor();
        while (reader.canRead() && ends.indexOf(reader.peek()) < 0) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static Double parseNumber(StringReader reader, int start, String value) throws CommandSyntaxException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException exception) {
            reader.setCursor(start);
            throw reader.error("Invalid number '" + value + "'");
        }
    }

    /**
     * What a selector picks: the source itself ("@s"), a player by name, or the living entities of the source's
     * level of the type, within the distance of the source, nearest first when sorted, at most the limit.
     */
    public record Selector(String name, EntityType<?> type, boolean nearest, int limit, double distance) {
        public List<Entity> find(CommandSourceStack source) {
            if ("@s".equals(name)) {
                return source.getEntity() == null ? List.of() : List.of(source.getEntity());
            }
            Vec3 origin = source.getPosition();
            List<Entity> found = new ArrayList<>();
            for (Entity entity : source.getLevel().getAllEntities()) {
                // A name is matched only among the source level's entities, where the game looks
                // the player up in the server's whole player list.
                boolean named = name == null || entity instanceof ServerPlayer player && player.getScoreboardName().equals(name);
                if (entity.isAlive() && named && (type == null || entity.getType() == type)
                        && (distance < 0 || entity.distanceToSqr(origin.x, origin.y, origin.z) <= distance * distance)) {
                    found.add(entity);
                }
            }
            if (nearest) {
                found.sort(Comparator.comparingDouble(entity -> entity.distanceToSqr(origin.x, origin.y, origin.z)));
            }
            return found.subList(0, Math.min(limit, found.size()));
        }
    }
}
