// Stand-in for brigadier (com.mojang.brigadier): a small working replacement written from this mod's callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** A whole number within bounds. */
public final class IntegerArgumentType {
    private IntegerArgumentType() {
    }

    public static ArgumentType<Integer> integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static ArgumentType<Integer> integer(int min, int max) {
        // Gives a bare lambda, where brigadier gives an IntegerArgumentType with getMinimum and
        // getMaximum.
        return reader -> {
            int start = reader.getCursor();
            int value = reader.readInt();
            if (value < min || value > max) {
                reader.setCursor(start);
                throw reader.error("Integer must not be " + (value < min ? "less than " + min : "more than " + max) + ", found " + value);
            }
            return value;
        };
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }
}
