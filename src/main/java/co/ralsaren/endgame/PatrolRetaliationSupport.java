/*
 * Makes a patrol's escorts turn on a server player who hurts their leader. Leaders and escorts are
 * recognised by boolean tags in each entity's persistent data. Only mobs near the hurt leader that
 * carry one of its escort tags are considered. Of those, only mobs for which no other leader with
 * the same tag is strictly nearer have the player set as their target. Game members are reached
 * through the same name- and argument-based reflection helpers, and every failure is caught and
 * printed.
 */
package co.ralsaren.endgame;

import java.lang.reflect.Method;
import java.util.List;

public final class PatrolRetaliationSupport {
    /**
     * The bounding box grows by 64 on every side, so the search area is a box rather than a
     * sphere.
     */
    private static final double RANGE = 64.0;

    private PatrolRetaliationSupport() {
    }

    public static void onLeaderHurt(final Object target, final Object source) {
        if (target == null || source == null) return;
        try {
            // Damage from any other source, such as a mob or a non-player entity, leaves the
            // escorts unchanged.
            if (!Class.forName("net.minecraft.server.level.ServerPlayer").isInstance(source)) return;
            final String leaderTag = leaderTag(target);
            if (leaderTag == null) return;
            final String[] escortTags = escortTags(leaderTag);
            if (escortTags == null) return;
            final Object level = call(target, "level");
            if (level == null) return;
            final Object clientSide = call(level, "isClientSide");
            // Only a true value stops here; a null or false result carries on with the server-side
            // search.
            if (Boolean.TRUE.equals(clientSide)) return;
            final Object boxObject = call(call(target, "getBoundingBox"), "inflate", RANGE);
            final Class<?> mobClass = Class.forName("net.minecraft.world.entity.Mob");
            final Object entitiesObject = call(level, "getEntitiesOfClass", mobClass, boxObject);
            // A result that is not a List ends the method silently.
            if (!(entitiesObject instanceof List<?> entities)) return;
            for (final Object entity : entities) {
                // The leader itself falls inside its own box and is excluded by identity.
                if (entity == target || !hasAnyTag(entity, escortTags)) continue;
                if (!belongsToLeader(entity, target, leaderTag, level, mobClass)) continue;
                call(entity, "setTarget", source);
            }
        } catch (final Throwable throwable) {
            System.err.println("[VCO] Patrol retaliation failed: " + throwable);
        }
    }

    /**
     * Tells whether the hurt leader is this escort's nearest leader of the same kind. Ownership
     * starts with the hurt leader and its squared distance. It moves only to a same-tagged leader
     * within 64 of the escort that is strictly closer. Example: an escort 9 away from the hurt
     * leader and 4 from another leader returns false. The hurt leader appears in the scan too, but
     * at equal distance, so ties stay with it.
     */
    private static boolean belongsToLeader(final Object entity, final Object target, final String leaderTag, final Object level, final Class<?> mobClass) throws Exception {
        final double targetDistance = ((Number) call(entity, "distanceToSqr", target)).doubleValue();
        final Object boxObject = call(call(entity, "getBoundingBox"), "inflate", RANGE);
        final Object nearbyObject = call(level, "getEntitiesOfClass", mobClass, boxObject);
        // If the lookup does not return a List, the escort is treated as belonging to the hurt
        // leader.
        if (!(nearbyObject instanceof List<?> nearby)) return true;
        double bestDistance = targetDistance;
        Object owner = target;
        for (final Object candidate : nearby) {
            if (!hasTag(candidate, leaderTag)) continue;
            final double candidateDistance = ((Number) call(entity, "distanceToSqr", candidate)).doubleValue();
            if (candidateDistance < bestDistance) {
                bestDistance = candidateDistance;
                owner = candidate;
            }
        }
        return owner == target;
    }

    /**
     * Tags are tried in a fixed order, so an entity carrying several leader tags takes the first
     * that matches.
     */
    private static String leaderTag(final Object entity) throws Exception {
        if (hasTag(entity, "vco_hunter_patrol_leader")) return "vco_hunter_patrol_leader";
        if (hasTag(entity, "vco_vampire_patrol_leader")) return "vco_vampire_patrol_leader";
        if (hasTag(entity, "vco_werewolf_patrol_leader")) return "vco_werewolf_patrol_leader";
        return null;
    }

    /**
     * Werewolf patrols have a single escort tag, while the other two also have an elite escort
     * tag. The default branch is never reached from the three tags above.
     */
    private static String[] escortTags(final String leaderTag) {
        return switch (leaderTag) {
            case "vco_hunter_patrol_leader" -> new String[]{"vco_hunter_patrol_escort", "vco_hunter_patrol_elite_escort"};
            case "vco_vampire_patrol_leader" -> new String[]{"vco_vampire_patrol_escort", "vco_vampire_patrol_elite_escort"};
            case "vco_werewolf_patrol_leader" -> new String[]{"vco_werewolf_patrol_escort"};
            default -> null;
        };
    }

    private static boolean hasAnyTag(final Object entity, final String[] tags) throws Exception {
        for (final String tag : tags) {
            if (hasTag(entity, tag)) return true;
        }
        return false;
    }

    /**
     * A missing key, a non-Boolean result or null persistent data all return false, because only
     * Boolean.TRUE counts.
     */
    private static boolean hasTag(final Object entity, final String tag) throws Exception {
        final Object persistentData = call(entity, "getPersistentData");
        final Object value = call(persistentData, "getBoolean", tag);
        return Boolean.TRUE.equals(value);
    }

    private static Object call(final Object owner, final String name, final Object... args) throws Exception {
        if (owner == null) return null;
        final Method method = find(owner.getClass(), name, args);
        if (method == null) throw new NoSuchMethodException(owner.getClass().getName() + "." + name);
        method.setAccessible(true);
        return method.invoke(owner, args);
    }

    /**
     * Returns the first fitting method, looking first at declared methods up the superclass chain
     * and then at public ones. Overloads that both fit are picked by reflection order.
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
     * Null fits reference parameters only. Boxed integers widen to larger integral primitives, and
     * float or double accept any Number, so the RANGE argument matches inflate(double).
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
