/*
 * Returns fixed spawn and full-banner chances for patrols, doubling them in the forest case.
 * fullBannerChance looks up the player's biome through reflection, giving 0.005 only by day in the
 * vampire forest and 0.0025 at night or when any lookup step throws.
 */
package co.ralsaren.hunterpatrols;

import java.lang.reflect.Method;

public final class PatrolChanceSupport {
    private PatrolChanceSupport() {
    }

    public static float werewolfPatrolChance(boolean forest) {
        return forest ? 0.10F : 0.05F;
    }

    public static float werewolfFullBannerChance(boolean forest) {
        return forest ? 0.005F : 0.0025F;
    }

    public static float fullBannerChance(Object level, Object player, boolean night) {
        if (night) {
            return 0.0025F;
        }
        try {
            Object position = invokeCompatible(player, "blockPosition");
            Object biome = invokeCompatible(level, "getBiome", position);
            // The forest key is read from a public static field at run time, so this class
            // compiles without those types.
            Object forest = Class.forName("de.teamlapen.vampirism.core.ModBiomes").getField("VAMPIRE_FOREST").get(null);
            Object forestDay = invokeCompatible(biome, "is", forest);
            if (!Boolean.TRUE.equals(forestDay)) {
                return 0.0025F;
            }
            return 0.005F;
        } catch (Throwable ignored) {
            return 0.0025F;
        }
    }

    /**
     * Calls the first public method found, inherited ones included, with the given name and
     * argument count whose parameters accept each non-null argument; a null argument matches any
     * parameter type. getMethods returns methods in no fixed order, so among several matching
     * overloads the one chosen is not fixed.
     */
    private static Object invokeCompatible(Object target, String name, Object... args) throws Exception {
        if (target == null) {
            throw new NullPointerException(name);
        }
        Method method = null;
        Class<?> type = target.getClass();
        for (Method candidate : type.getMethods()) {
            if (!candidate.getName().equals(name) || candidate.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = candidate.getParameterTypes();
            boolean matches = true;
            for (int i = 0; i < types.length; i++) {
                if (args[i] == null) {
                    continue;
                }
                // Boxing the parameter type lets a boxed argument such as an Integer match an int
                // parameter.
                if (!wrap(types[i]).isAssignableFrom(args[i].getClass())) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                method = candidate;
                break;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(type.getName() + "." + name);
        }
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    /**
     * Maps each primitive type to its wrapper class; reference types pass through unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }
}
