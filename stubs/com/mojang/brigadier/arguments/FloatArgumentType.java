// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A decimal number with a lower bound. */
public final class FloatArgumentType {
    private FloatArgumentType() {
    }

    public static ArgumentType<Float> floatArg(float min) {
        return reader -> {
            int start = reader.getCursor();
            float value = (float) reader.readDouble();
            if (value < min) {
                reader.setCursor(start);
                throw reader.error("Float must not be less than " + min + ", found " + value);
            }
            return value;
        };
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }
}
