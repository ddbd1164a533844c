/*
 * Ends a bad-omen totem capture once the village has stayed free of attackers for a while. Each
 * finishIfClear call first delegates placement to SafeRaidPlacement. It then counts living capture
 * entities attacking the village inside the village area's XZ bounds widened by HORIZONTAL_MARGIN.
 * CLEAR_SINCE records the game time at which each totem was first seen clear. Once that time is at
 * least CLEAR_FINISH_DELAY old, the capture is aborted. An attacker, no capturing faction, a raid
 * not triggered by bad omen, or an error all reset the record.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RaidSurfaceFix {
    /**
     * Maps a totem key to the game time it was first seen clear. It is a concurrent map because it
     * is shared by every totem.
     */
    private static final Map<String, Long> CLEAR_SINCE = new ConcurrentHashMap<>();
    private static final double HORIZONTAL_MARGIN = 16.0D;
    private static final long CLEAR_FINISH_DELAY = 100L;

    private RaidSurfaceFix() {}

    public static void fix(Object totem, Object faction) {
        SafeRaidPlacement.fix(totem, faction);
    }

    public static void finishIfClear(Object totem, long gameTime) {
        if (totem == null) return;
        final String key = key(totem);
        try {
            final Object faction = invokeNoArgs(totem, "getCapturingFaction");
            if (faction == null || !Boolean.TRUE.equals(invokeNoArgs(totem, "isRaidTriggeredByBadOmen"))) {
                CLEAR_SINCE.remove(key);
                return;
            }
            fix(totem, faction);
            final int attackers = countAttackers(totem);
            if (attackers > 0) {
                CLEAR_SINCE.remove(key);
                return;
            }
            // The first clear sighting only records the time. For example, first seen clear at
            // 1000: a call at 1050 waits because 50 is under 100, and a call at 1100 aborts. How
            // fast this happens depends on how often the caller runs.
            final Long first = CLEAR_SINCE.putIfAbsent(key, gameTime);
            if (first == null) return;
            if (gameTime - first >= CLEAR_FINISH_DELAY) {
                invokeNoArgs(totem, "abortCapture");
                CLEAR_SINCE.remove(key);
            }
        } catch (Throwable ignored) {
            CLEAR_SINCE.remove(key);
        }
    }

    /**
     * A missing level, area or bounds counts as zero attackers, which lets the clear timer run. An
     * error from one entity skips only that entity.
     */
    private static int countAttackers(Object totem) throws Exception {
        final Object level = invokeNoArgs(totem, "getLevel");
        final Object area = invokeNoArgs(totem, "getVillageArea");
        if (level == null || area == null) return 0;
        final Bounds bounds = bounds(area);
        if (bounds == null) return 0;
        final Class<?> captureEntity = Class.forName("de.teamlapen.vampirism.api.entity.IVillageCaptureEntity");
        int count = 0;
        for (Object entity : allEntities(level)) {
            try {
                if (!captureEntity.isInstance(entity)) continue;
                if (!Boolean.TRUE.equals(invokeNoArgs(entity, "isAttackingVillage"))) continue;
                if (Boolean.TRUE.equals(invokeNoArgs(entity, "isRemoved"))) continue;
                final Object alive = invokeNoArgs(entity, "isAlive");
                // Only an explicit false skips the entity. A null result, meaning no isAlive
                // method was found, still counts it as alive.
                if (alive instanceof Boolean a && !a) continue;
                final Object pos = invokeNoArgs(entity, "blockPosition");
                if (pos == null) continue;
                final int x = intValue(invokeNoArgs(pos, "getX"));
                final int z = intValue(invokeNoArgs(pos, "getZ"));
                // The margin test includes its edges. With minX 100, maxX 200 and a margin of 16,
                // x counts from 84 through 216.
                if (bounds.containsXZ(x, z, HORIZONTAL_MARGIN)) count++;
            } catch (Throwable ignored) {}
        }
        return count;
    }

    /**
     * The key is the level's identity hash, a colon, then the packed position, or "null" when
     * there is no position. If anything throws, the totem's own identity hash is used instead.
     */
    private static String key(Object totem) {
        try { final Object pos = invokeNoArgs(totem, "getBlockPos"); final Object value = pos == null ? null : invokeNoArgs(pos, "asLong"); return System.identityHashCode(invokeNoArgs(totem, "getLevel")) + ":" + value; } catch (Throwable ignored) { return "totem:" + System.identityHashCode(totem); }
    }

    private static Iterable<?> allEntities(Object level) throws Exception {
        final Object value = invokeNoArgs(level, "getAllEntities");
        // A non-Iterable result becomes an empty list, which counts as no attackers.
        return value instanceof Iterable<?> i ? i : List.of();
    }

    /**
     * Matches getHeight only when it takes a Heightmap.Types value and two ints.
     */
    private static Method findGetHeight(Class<?> type) {
        return findMethod(type, "getHeight", 3, method -> {
            final Class<?>[] p = method.getParameterTypes();
            return p[0].getName().equals("net.minecraft.world.level.levelgen.Heightmap$Types") && p[1] == int.class && p[2] == int.class;
        });
    }

    private static Method findSetPos(Class<?> type) {
        return findMethod(type, "setPos", 3, method -> {
            final Class<?>[] p = method.getParameterTypes();
            return p[0] == double.class && p[1] == double.class && p[2] == double.class;
        });
    }

    private static Bounds bounds(Object area) {
        try {
            return new Bounds(doubleField(area, "minX"), doubleField(area, "minZ"), doubleField(area, "maxX"), doubleField(area, "maxZ"));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries public fields first, inherited ones included. After that it falls back to fields
     * declared on the exact class.
     */
    private static double doubleField(Object value, String name) throws Exception {
        Field field;
        try {
            field = value.getClass().getField(name);
        } catch (NoSuchFieldException notPublic) {
            field = value.getClass().getDeclaredField(name);
            field.setAccessible(true);
        }
        return ((Number) field.get(value)).doubleValue();
    }

    private static int intValue(Object value) {
        return ((Number) value).intValue();
    }

    /**
     * Returns null when there is no such method, so Boolean.TRUE.equals checks on the result read
     * a missing method as false.
     */
    private static Object invokeNoArgs(Object target, String method) throws Exception {
        final Method found = findMethod(target.getClass(), method, 0, ignored -> true);
        if (found == null) return null;
        return found.invoke(target);
    }

    /**
     * Looks through declared methods up the superclass chain first, then through public methods,
     * which also reach interface default methods. A failed setAccessible is ignored, so a later
     * invoke may throw, and callers catch that.
     */
    private static Method findMethod(Class<?> type, String name, int parameterCount, MethodFilter filter) {
        Class<?> current = type;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != parameterCount || !filter.accept(method)) continue;
                try { method.setAccessible(true); } catch (RuntimeException ignored) {}
                return method;
            }
            current = current.getSuperclass();
        }
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount && filter.accept(method)) return method;
        }
        return null;
    }

    private static boolean hasThreeDoubleParams(Method method) {
        final Class<?>[] p = method.getParameterTypes();
        return p[0] == double.class && p[1] == double.class && p[2] == double.class;
    }

    private interface MethodFilter {
        boolean accept(Method method);
    }

    /**
     * Holds the horizontal extent of the village area, read from its minX, minZ, maxX and maxZ
     * fields. The Y axis is not used.
     */
    private record Bounds(double minX, double minZ, double maxX, double maxZ) {
        boolean containsXZ(double x, double z, double margin) {
            return x >= minX - margin && x <= maxX + margin && z >= minZ - margin && z <= maxZ + margin;
        }
    }
}
