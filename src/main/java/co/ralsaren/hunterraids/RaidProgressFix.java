/*
 * Keeps a raid's wave number in a per-village tag held by TotemStore, keyed by the totem's packed
 * block position. save writes the wave under KEY, clearIfNoFaction removes it, and both mark the
 * store dirty. restore reads the value back into the raid's wave field. Every step works through
 * reflection, and failures are dropped silently.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class RaidProgressFix {
    private static final String KEY = "VcoRaidWave";

    private RaidProgressFix() {}

    public static void restore(Object raid, Object totem) {
        try {
            final int wave = read(totem);
            // A missing or non-numeric value reads as 0, which is skipped here. save accepts 0,
            // but only waves 1 to 5 are ever restored.
            if (wave <= 0 || wave > 5) return;
            // getDeclaredField looks only at the raid's own class. A wave field declared on a
            // superclass throws, and that exception is swallowed.
            final Field field = raid.getClass().getDeclaredField("wave");
            field.setAccessible(true);
            field.setInt(raid, wave);
        } catch (Throwable ignored) {}
    }

    public static void save(Object totem, int wave) {
        if (wave < 0 || wave > 5) return;
        try {
            Holder holder = holder(totem);
            invoke(holder.tag, "putInt", KEY, wave);
            invoke(holder.store, "setDirty");
        } catch (Throwable ignored) {}
    }

    public static void clearIfNoFaction(Object totem, Object faction) {
        if (faction != null) return;
        try {
            Holder holder = holder(totem);
            invoke(holder.tag, "remove", KEY);
            invoke(holder.store, "setDirty");
        } catch (Throwable ignored) {}
    }

    private static int read(Object totem) throws Exception {
        Holder holder = holder(totem);
        Object value = invoke(holder.tag, "getInt", KEY);
        return value instanceof Number n ? n.intValue() : 0;
    }

    private record Holder(Object store, Object tag) {}

    /**
     * Finds a static, one-parameter get method on TotemStore whose parameter type accepts the
     * totem's level. It calls that method to get the store, then asks the store's village method
     * for the tag matching the position packed by asLong.
     */
    private static Holder holder(Object totem) throws Exception {
        Object level = invoke(totem, "getLevel");
        Object pos = invoke(totem, "getBlockPos");
        long key = ((Number) invoke(pos, "asLong")).longValue();
        Class<?> storeClass = Class.forName("co.ralsaren.totem.TotemStore");
        Method get = null;
        for (Method method : storeClass.getDeclaredMethods()) {
            if (method.getName().equals("get") && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(level)) {
                get = method;
                break;
            }
        }
        if (get == null) throw new NoSuchMethodException("TotemStore.get");
        get.setAccessible(true);
        Object store = get.invoke(null, level);
        Object tag = invoke(store, "village", key);
        return new Holder(store, tag);
    }

    /**
     * Walks declared methods, private ones included, up the superclass chain, and invokes the
     * first name and arity match whose parameters fit. A primitive parameter accepts only a boxed
     * Integer, Long or Boolean, so, for example, a Short passed for an int fails. A null argument
     * matches any parameter type.
     */
    private static Object invoke(Object target, String method, Object... args) throws Exception {
        if (target == null) throw new NullPointerException();
        Class<?> current = target.getClass();
        while (current != null) {
            for (Method candidate : current.getDeclaredMethods()) {
                if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) continue;
                Class<?>[] types = candidate.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < types.length; i++) {
                    if (args[i] == null) continue;
                    if (types[i].isPrimitive()) {
                        Class<?> actual = args[i].getClass();
                        if (!((types[i] == int.class && actual == Integer.class) || (types[i] == long.class && actual == Long.class) || (types[i] == boolean.class && actual == Boolean.class))) {
                            ok = false;
                            break;
                        }
                    } else if (!types[i].isInstance(args[i])) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    candidate.setAccessible(true);
                    return candidate.invoke(target, args);
                }
            }
            current = current.getSuperclass();
        }
        throw new NoSuchMethodException(method);
    }
}
