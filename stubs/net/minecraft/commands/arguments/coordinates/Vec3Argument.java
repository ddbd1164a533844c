// Stand-in for Minecraft (net.minecraft): a command argument of three coordinates, each absolute or relative (~) to the source's position.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public final class Vec3Argument {
    private Vec3Argument() {
    }

    /** Whole absolute x and z stand for the middle of their block, as the game reads them. */
    public static ArgumentType<Coordinates> vec3() {
        return reader -> Coordinates.read(reader, false);
    }

    public static Vec3 getVec3(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, Coordinates.class).resolve(context.getSource().getPosition());
    }

    /** Three coordinates as typed: each a value and whether it is relative. */
    public record Coordinates(double[] values, boolean[] relative) {
        static Coordinates read(StringReader reader, boolean blocks) throws CommandSyntaxException {
            double[] values = new double[3];
            boolean[] relative = new boolean[3];
            for (int i = 0; i < 3; i++) {
                if (i > 0) {
                    if (!reader.canRead() || reader.peek() != ' ') {
                        throw reader.error("Incomplete (expected 3 coordinates)");
                    }
                    reader.skip();
                }
                // No local (^) coordinates; Minecraft also reads them relative to the source's
                // facing.
                relative[i] = reader.canRead() && reader.peek() == '~';
                if (relative[i]) {
                    reader.skip();
                    values[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
                } else {
                    int start = reader.getCursor();
                    values[i] = blocks ? reader.readInt() : reader.readDouble();
                    boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
                    values[i] += !blocks && whole && i != 1 ? 0.5 : 0;
                }
            }
            return new Coordinates(values, relative);
        }

        public Vec3 resolve(Vec3 origin) {
            return new Vec3(values[0] + (relative[0] ? origin.x : 0), values[1] + (relative[1] ? origin.y : 0), values[2] + (relative[2] ? origin.z : 0));
        }
    }
}
