/*
 * Gives players short, level-0 mob effects on behalf of totems, entirely through reflection, and
 * takes back only the exact effect instances it installed itself. apply adds or refreshes one
 * effect. tick claims tracked players who stand inside a totem's village area, invokes the static
 * apply of TotemDefenderPlayerBuffs, and clears players who have left the area of the totem that
 * owns them. ended clears every player tied to a finished totem. Three weak-keyed, synchronized
 * maps shared by all totems record each player's granted effects, the exact instances installed,
 * and the owning totem key. Every public method swallows all failures.
 */
package co.ralsaren.patch;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class DefenderBuffHooks {

    /**
     * Player to the identity set of effects granted to them; weak keys let an entry disappear once
     * the player object is collected.
     */
    private static final Map<Object, Set<Object>> APPLIED =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Player to a map from effect to the exact instance installed, compared by identity so that a
     * replacement from another source is not treated as owned.
     */
    private static final Map<Object, Map<Object, Object>> OWNED =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Player to the key of the totem that claimed them, built by totemKey.
     */
    private static final Map<Object, String> OWNER =
            Collections.synchronizedMap(new WeakHashMap<>());

    private DefenderBuffHooks() {}

    /**
     * The index is 1-based into params, so index 1 picks effects.get(0); zero, negative or
     * too-large indexes and a non-List params are ignored.
     */
    public static void apply(Object player, Object params, int index) {
        try {
            if (player == null || !(params instanceof List<?> effects) || index <= 0 || index > effects.size()) {
                return;
            }

            Object effect = effects.get(index - 1);

            if (effect == null) {
                return;
            }

            Object current = invoke(player, "getEffect", effect);

            // An existing effect is only refreshed if this class installed it and it is about to run out.
            if (current != null) {
                Map<Object, Object> owned = OWNED.get(player);

                // Leaves the effect alone if it came from elsewhere, or if more than 20 ticks
                // remain; for example, a remaining duration of 20 is refreshed and one of 21 is
                // not.
                if (owned == null || owned.get(effect) != current || duration(current) > 20) {
                    return;
                }
            }

            Object instance = newShortInstance(effect);

            if (instance == null) {
                return;
            }

            invoke(player, "addEffect", instance);

            // Reads back what the player actually holds; only a finite level-0 instance is
            // recorded, so anything else is never refreshed or removed by this class.
            Object installed = invoke(player, "getEffect", effect);

            if (installed != null && !isInfinite(installed) && amplifier(installed) == 0) {
                remember(player, effect, installed);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs the claim-and-cleanup pass both before and after the buff routine, so players who
     * picked up effects during the routine are claimed in the same tick.
     */
    public static void tick(Object totem) {
        try {
            associateAndCleanup(totem);

            Class<?> clazz = Class.forName("co.ralsaren.totem.TotemDefenderPlayerBuffs");

            // The method must be static and must accept the totem as its single argument.
            Method apply = findMethod(clazz, "apply", new Object[]{totem}, true);

            apply.setAccessible(true);
            apply.invoke(null, totem);

            associateAndCleanup(totem);
        } catch (Throwable ignored) {
        }
    }

    public static void ended(Object totem) {
        try {
            Class<?> clazz = Class.forName("co.ralsaren.totem.TotemSix");

            Method ended = findMethod(clazz, "ended", new Object[]{totem}, true);

            ended.setAccessible(true);
            ended.invoke(null, totem);
        } catch (Throwable ignored) {
        }

        // Separate try, so a failing TotemSix.ended still lets the clearing below run.
        try {
            String key = totemKey(totem);
            Object area = invoke(totem, "getVillageArea");

            List<Object> players;

            // Iterating a synchronizedMap's key view needs the map's lock, so a copy is taken
            // under it and walked outside.
            synchronized (APPLIED) {
                players = new ArrayList<>(APPLIED.keySet());
            }

            for (Object player : players) {
                if (player == null) {
                    continue;
                }

                String owner;

                synchronized (OWNER) {
                    owner = OWNER.get(player);
                }

                // Clears players owned by this totem, and also unowned players still inside its
                // area.
                if (key.equals(owner) || (owner == null && inside(player, area))) {
                    clearEntity(player);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * An unowned tracked player standing inside this totem's area becomes owned by it; an owned
     * player found outside is cleared. Players owned by other totems are left untouched.
     */
    private static void associateAndCleanup(Object totem) throws Throwable {
        String key = totemKey(totem);
        Object area = invoke(totem, "getVillageArea");

        List<Object> players;

        synchronized (APPLIED) {
            players = new ArrayList<>(APPLIED.keySet());
        }

        for (Object player : players) {
            if (player == null) {
                continue;
            }

            boolean inside = inside(player, area);
            String owner;

            // Reading and claiming happen under one lock, so two totems cannot both claim the same
            // player.
            synchronized (OWNER) {
                owner = OWNER.get(player);

                if (owner == null && inside) {
                    owner = key;
                    OWNER.put(player, owner);
                }
            }

            if (key.equals(owner) && !inside) {
                clearEntity(player);
            }
        }
    }

    /**
     * Both maps are updated under the APPLIED lock, so clearEntity never sees a set entry without
     * its matching instance.
     */
    private static void remember(Object player, Object effect, Object installed) {
        synchronized (APPLIED) {
            Set<Object> applied = APPLIED.get(player);

            if (applied == null) {
                applied = Collections.newSetFromMap(new IdentityHashMap<>());
                APPLIED.put(player, applied);
            }

            applied.add(effect);

            OWNED.computeIfAbsent(player, ignored -> new IdentityHashMap<>())
                    .put(effect, installed);
        }
    }

    /**
     * Drops all three records first, then removes each effect only if the player still holds the
     * identical instance; one failing removal does not stop the rest.
     */
    private static void clearEntity(Object player) {
        Set<Object> applied;

        synchronized (APPLIED) {
            applied = APPLIED.remove(player);
        }

        synchronized (OWNER) {
            OWNER.remove(player);
        }

        Map<Object, Object> owned = OWNED.remove(player);

        // No granted effects means there is nothing to take off the player.
        if (applied == null) {
            return;
        }

        for (Object effect : applied) {
            try {
                Object current = invoke(player, "getEffect", effect);

                if (current != null && owned != null && owned.get(effect) == current) {
                    invoke(player, "removeEffect", effect);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Constructor order from reflection is unspecified, so the first matching shape wins. For
     * example, a four-parameter match receives (effect, 60, 0, false). Returns null when no
     * constructor fits, and apply then gives up.
     */
    private static Object newShortInstance(Object effect) throws Throwable {
        Class<?> clazz = Class.forName("net.minecraft.world.effect.MobEffectInstance");

        // Looks for a constructor (effect, int, int, boolean...) and builds a 60 tick, level 0 instance.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();

            if (types.length < 3 || types.length > 6) {
                continue;
            }

            if (!compatible(types[0], effect) || !isInt(types[1]) || !isInt(types[2])) {
                continue;
            }

            boolean valid = true;

            // Every parameter after the two ints must be a boolean; each one is passed false.
            for (int index = 3; index < types.length; index++) {
                if (!isBoolean(types[index])) {
                    valid = false;
                }
            }

            if (!valid) {
                continue;
            }

            Object[] arguments = new Object[types.length];

            arguments[0] = effect;
            arguments[1] = 60;
            arguments[2] = 0;

            for (int index = 3; index < arguments.length; index++) {
                arguments[index] = false;
            }

            constructor.setAccessible(true);

            return constructor.newInstance(arguments);
        }

        return null;
    }

    /**
     * Prefers isInfiniteDuration; without it, a negative duration counts as infinite, and any
     * failure counts as finite.
     */
    private static boolean isInfinite(Object instance) {
        try {
            Object value = invoke(instance, "isInfiniteDuration");

            if (value instanceof Boolean flag) {
                return flag;
            }
        } catch (Throwable ignored) {
        }

        try {
            Object value = invoke(instance, "getDuration");

            return value instanceof Number number && number.intValue() < 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A failed read gives 0, which apply treats as ready for a refresh.
     */
    private static int duration(Object instance) {
        try {
            return ((Number) invoke(instance, "getDuration")).intValue();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * A failed read gives -1, so the level-0 check in apply fails and nothing is recorded.
     */
    private static int amplifier(Object instance) {
        try {
            Object value = invoke(instance, "getAmplifier");

            return value instanceof Number number ? number.intValue() : -1;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Any failure, or a null area, returns false, so the player is neither claimed nor treated as
     * inside.
     */
    private static boolean inside(Object player, Object area) {
        if (player == null || area == null) {
            return false;
        }

        try {
            double x = ((Number) invoke(player, "getX")).doubleValue();
            double y = ((Number) invoke(player, "getY")).doubleValue();
            double z = ((Number) invoke(player, "getZ")).doubleValue();

            // Boxed Doubles match a contains(double, double, double) method through compatible.
            Object value = invoke(area, "contains", x, y, z);

            return value instanceof Boolean flag && flag;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds "<level identity hash>:<packed block position>", so two totems at the same position
     * in different level objects get different keys; if that fails, it falls back to the totem
     * object's identity.
     */
    private static String totemKey(Object totem) {
        try {
            Object world = invoke(totem, "getLevel");
            Object position = invoke(totem, "getBlockPos");
            Object packed = invoke(position, "asLong");

            return System.identityHashCode(world) + ":" + packed;
        } catch (Throwable ignored) {
            return "totem:" + System.identityHashCode(totem);
        }
    }

    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        Method method = findMethod(target.getClass(), name, args, false);

        method.setAccessible(true);

        return method.invoke(target, args);
    }

    /**
     * Walks the class and then its superclasses, but not interfaces, and returns the first
     * declared method whose name, parameter count and argument types fit. When statics is set,
     * instance methods are skipped. Throws NoSuchMethodException if none fits.
     */
    private static Method findMethod(Class<?> type, String name, Object[] args, boolean statics)
            throws NoSuchMethodException {
        Class<?> current = type;

        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                    continue;
                }

                if (statics && !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }

                Class<?>[] types = method.getParameterTypes();
                boolean compatible = true;

                for (int index = 0; index < types.length; index++) {
                    if (!compatible(types[index], args[index])) {
                        compatible = false;
                        break;
                    }
                }

                if (compatible) {
                    return method;
                }
            }

            current = current.getSuperclass();
        }

        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    /**
     * A null value fits any reference type but no primitive. A primitive needs its exact wrapper
     * with no widening, so an Integer does not fit a long parameter.
     */
    private static boolean compatible(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }

        if (!type.isPrimitive()) {
            return type.isInstance(value);
        }

        if (type == int.class) {
            return value instanceof Integer;
        }

        if (type == long.class) {
            return value instanceof Long;
        }

        if (type == double.class) {
            return value instanceof Double;
        }

        if (type == float.class) {
            return value instanceof Float;
        }

        if (type == boolean.class) {
            return value instanceof Boolean;
        }

        if (type == byte.class) {
            return value instanceof Byte;
        }

        if (type == short.class) {
            return value instanceof Short;
        }

        if (type == char.class) {
            return value instanceof Character;
        }

        return false;
    }

    private static boolean isInt(Class<?> type) {
        return type == int.class || type == Integer.class;
    }

    private static boolean isBoolean(Class<?> type) {
        return type == boolean.class || type == Boolean.class;
    }
}
