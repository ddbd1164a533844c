/*
 * Marks players for an endgame entry when a raid is won. It reads a raid ledger's wave count, its
 * eligible player set and its kill map by reflection, and looks up each eligible player who made
 * no kill. Players in the totem's level and within range are queued through EndgameData. The
 * private helpers find fields and methods by name and by runtime argument types, so none of the
 * game classes is referenced directly. Any exception or error is caught and printed, so the caller
 * keeps running.
 */
package co.ralsaren.endgame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PacifistRaidEndgame {
    /**
     * Squared radius, compared with the result of distanceToSqr so no square root is needed: 128 *
     * 128 = 16384.
     */
    private static final double MAX_DISTANCE_SQR = 128.0 * 128.0;

    private PacifistRaidEndgame() {
    }

    /**
     * Queues one_man_not_warrior for eligible players who got no kill in a won raid of at least 5
     * waves and stand within 128 blocks of the raid centre in the same level; it is granted once
     * they pass the endgame gate.
     */
    @SuppressWarnings("unchecked")
    public static void record(final Object totem, final Object ledger, final boolean victory) {
        if (!victory || totem == null || ledger == null) return;
        try {
            // The field must hold a Number. A null value throws a NullPointerException, which the
            // catch below absorbs. A raid that ended on wave 4 returns here.
            if (((Number) field(ledger, "wave")).intValue() < 5) return;
            final Set<UUID> eligible = (Set<UUID>) field(ledger, "eligible");
            if (eligible == null || eligible.isEmpty()) return;
            final Set<UUID> killers = new HashSet<>();
            // Only the map values are read, as the UUIDs of killers; keys are ignored and null
            // values skipped.
            final Map<?, UUID> kills = (Map<?, UUID>) field(ledger, "kills");
            if (kills != null) {
                for (final UUID killer : kills.values()) {
                    if (killer != null) killers.add(killer);
                }
            }
            final Object level = call(totem, "getLevel");
            if (level == null) return;
            final Object server = call(level, "getServer");
            if (server == null) return;
            final Object players = call(server, "getPlayerList");
            final Object center = call(totem, "getBlockPos");
            if (players == null || center == null) return;
            // Adding 0.5 aims at the middle of the totem block, so a totem at x = 10 gives 10.5.
            final double x = ((Number) call(center, "getX")).doubleValue() + 0.5;
            final double y = ((Number) call(center, "getY")).doubleValue() + 0.5;
            final double z = ((Number) call(center, "getZ")).doubleValue() + 0.5;
            // Resolved once before the loop. If the class is absent, the ClassNotFoundException
            // lands in the catch and nothing is queued.
            final Object data = callStatic(Class.forName("co.ralsaren.endgame.EndgameData"), "get", server);
            for (final UUID id : eligible) {
                if (id == null || killers.contains(id)) continue;
                final Object player = call(players, "getPlayer", id);
                // The level is compared by identity with the totem's level, so a player online in
                // another level is skipped.
                if (player == null || call(player, "level") != level) continue;
                final Object distance = call(player, "distanceToSqr", x, y, z);
                // The test is written as not greater, so a squared distance of exactly 16384 still
                // counts as in range.
                if (distance instanceof Number number && !(number.doubleValue() > MAX_DISTANCE_SQR)) {
                    // If data is null, call returns null without invoking anything, so nothing is
                    // queued.
                    call(data, "queue", id, "one_man_not_warrior");
                }
            }
        } catch (final Throwable throwable) {
            // Throwable covers errors as well as exceptions. Players already queued before the
            // failure stay queued.
            System.err.println("[VCO] Failed to record One Man Is Not a Warrior: " + throwable);
        }
    }

    /**
     * getField finds only public fields, inherited ones included; a non-public field throws
     * NoSuchFieldException.
     */
    private static Object field(final Object owner, final String name) throws Exception {
        final Field field = owner.getClass().getField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * A null owner returns null instead of throwing, so chained calls such as a lookup on a
     * missing server stop quietly.
     */
    private static Object call(final Object owner, final String name, final Object... args) throws Exception {
        if (owner == null) return null;
        final Method method = find(owner.getClass(), name, args);
        if (method == null) throw new NoSuchMethodException(owner.getClass().getName() + "." + name);
        method.setAccessible(true);
        return method.invoke(owner, args);
    }

    private static Object callStatic(final Class<?> owner, final String name, final Object... args) throws Exception {
        final Method method = find(owner, name, args);
        if (method == null) throw new NoSuchMethodException(owner.getName() + "." + name);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Declared methods are searched first, walking up the superclasses, which reaches private and
     * protected ones. Then public methods from getMethods are searched, which adds interface
     * defaults. The first method whose name, parameter count and argument types fit is returned.
     * Among several fitting overloads, which one wins depends on reflection order.
     */
    private static Method find(final Class<?> owner, final String name, final Object[] args) {
        for (Class<?> type = owner; type != null; type = type.getSuperclass()) {
            for (final Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length && compatible(method.getParameterTypes(), args)) {
                    return method;
                }
            }
        }
        for (final Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length && compatible(method.getParameterTypes(), args)) {
                return method;
            }
        }
        return null;
    }

    private static boolean compatible(final Class<?>[] types, final Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (!compatible(types[i], args[i])) return false;
        }
        return true;
    }

    /**
     * A null argument fits any reference parameter but no primitive. A primitive parameter accepts
     * boxed types that widen to it: an int parameter takes an Integer, Short or Byte. Float and
     * double take any Number, so the boxed Double coordinates match distanceToSqr(double, double,
     * double).
     */
    private static boolean compatible(final Class<?> type, final Object value) {
        if (value == null) return !type.isPrimitive();
        if (!type.isPrimitive()) return type.isAssignableFrom(value.getClass());
        if (type == boolean.class) return value instanceof Boolean;
        if (type == byte.class) return value instanceof Byte;
        if (type == short.class) return value instanceof Short || value instanceof Byte;
        if (type == int.class) return value instanceof Integer || value instanceof Short || value instanceof Byte;
        if (type == long.class) return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
        if (type == float.class) return value instanceof Float || value instanceof Number;
        if (type == double.class) return value instanceof Double || value instanceof Number;
        if (type == char.class) return value instanceof Character;
        return false;
    }
}
