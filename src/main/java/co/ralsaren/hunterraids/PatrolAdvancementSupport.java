/*
 * Grants patrol advancements when an entity dies, working entirely through reflection on the death
 * event. handleDeath reads the victim, the damage source and the attacker, and goes on only when
 * the attacker's class chain includes ServerPlayer. The faction comes from boolean tags in the
 * victim's persistent data. A leader kill awards kill_leader plus the faction patrol criterion.
 * The patrol criterion is awarded again once no living tagged member remains close by. Awards are
 * made through a static award method on VcoAdvancementHandler, and every failure is swallowed.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Method;

public final class PatrolAdvancementSupport {
    /**
     * Filled on the first award and reused afterwards. It is volatile so other threads see the
     * stored Method; if two threads race, the lookup simply runs twice.
     */
    private static volatile Method awardMethod;

    private PatrolAdvancementSupport() {}

    public static void handleDeath(Object event) {
        try {
            final Object victim = invoke0(event, "getEntity");
            final Object damageSource = invoke0(event, "getSource");
            final Object attacker = invoke0(damageSource, "getEntity");
            if (victim == null || attacker == null || !isServerPlayer(attacker)) return;
            final Object data = invoke0(victim, "getPersistentData");
            final String faction = factionOf(data);
            if (faction == null) return;
            // A leader kill can reach the patrol criterion twice, once here and once through
            // patrolCleared below.
            if (tag(data, "vco_" + faction + "_patrol_leader")) {
                award(attacker, "voluntary_exile", "kill_leader");
                awardLeaderFaction(attacker, faction);
            }
            if (patrolCleared(victim, faction)) award(attacker, "great_killing", faction + "_patrol");
        } catch (Throwable ignored) {}
    }

    /**
     * Scans every entity in the victim's level, skipping the victim, entities without this
     * faction's leader or escort tag, and dead ones. The first living member within range makes
     * the patrol not cleared. Any error returns false, so nothing is awarded.
     */
    private static boolean patrolCleared(Object victim, String faction) {
        try {
            final Object level = invoke0(victim, "level");
            final Object entities = invoke0(level, "getAllEntities");
            if (!(entities instanceof Iterable<?> iterable)) return false;
            final String leader = "vco_" + faction + "_patrol_leader";
            final String escort = "vco_" + faction + "_patrol_escort";
            for (Object entity : iterable) {
                if (entity == null || entity == victim) continue;
                final Object data = invoke0(entity, "getPersistentData");
                if (!tag(data, leader) && !tag(data, escort)) continue;
                if (!Boolean.TRUE.equals(invoke0(entity, "isAlive"))) continue;
                // a living member within 128 blocks means the patrol is not cleared yet
                final Object distanceSquared = invokeCompatible(entity, "distanceToSqr", victim);
                // If distanceToSqr gives no Number, that member is ignored. 16384 is 128 squared.
                if (distanceSquared instanceof Number number && number.doubleValue() <= 16384.0D) return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * This reads the tag straight from the given object through getBoolean, not from its
     * persistent data. Any failure reads as false.
     */
    public static boolean isWerewolfLeaderTag(Object entity) {
        try { return tag(entity, "vco_werewolf_patrol_leader"); } catch (Throwable ignored) { return false; }
    }

    /**
     * Factions are checked in the order hunter, vampire, werewolf, so if an entity carries tags
     * from several factions, the first match wins.
     */
    private static String factionOf(Object data) throws Exception {
        if (tag(data, "vco_hunter_patrol_leader") || tag(data, "vco_hunter_patrol_escort")) return "hunter";
        if (tag(data, "vco_vampire_patrol_leader") || tag(data, "vco_vampire_patrol_escort")) return "vampire";
        if (tag(data, "vco_werewolf_patrol_leader") || tag(data, "vco_werewolf_patrol_escort")) return "werewolf";
        return null;
    }

    /**
     * Only a Boolean.TRUE result counts as true. A null data object makes invokeCompatible throw,
     * and that exception reaches the caller.
     */
    private static boolean tag(Object data, String key) throws Exception {
        final Object value = invokeCompatible(data, "getBoolean", key);
        return Boolean.TRUE.equals(value);
    }

    /**
     * Compares class names up the superclass chain, so subclasses of ServerPlayer also count.
     * Interfaces are not checked.
     */
    private static boolean isServerPlayer(Object entity) {
        Class<?> type = entity.getClass();
        while (type != null) {
            if (type.getName().equals("net.minecraft.server.level.ServerPlayer")) return true;
            type = type.getSuperclass();
        }
        return false;
    }

    private static void award(Object player, String advancement, String criterion) throws Exception {
        Method method = awardMethod;
        if (method == null) {
            final Class<?> handler = Class.forName("co.ralsaren.hunterraids.VcoAdvancementHandler");
            method = handler.getDeclaredMethod("award", Object.class, String.class, String.class);
            method.setAccessible(true);
            awardMethod = method;
        }
        method.invoke(null, player, advancement, criterion);
    }

    private static Object invoke0(Object target, String method) throws Exception {
        return invokeCompatible(target, method);
    }

    /**
     * Searches public methods only, and takes the first one whose parameters accept the arguments
     * after boxing primitives through wrap. A null argument matches any parameter type. A null
     * target throws a NullPointerException carrying the method name.
     */
    private static Object invokeCompatible(Object target, String method, Object... args) throws Exception {
        if (target == null) throw new NullPointerException(method);
        Method best = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != args.length) continue;
            Class<?>[] types = candidate.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < types.length; i++) {
                if (args[i] != null && !wrap(types[i]).isAssignableFrom(args[i].getClass())) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                best = candidate;
                break;
            }
        }
        if (best == null) throw new NoSuchMethodException(target.getClass().getName() + "." + method);
        best.setAccessible(true);
        return best.invoke(target, args);
    }

    /**
     * void is primitive but has no box type here, so it falls through and comes back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static void awardLeaderFaction(Object player, String faction) {
        try { award(player, "great_killing", faction + "_patrol"); } catch (Throwable ignored) {}
    }

    /**
     * Grants the same two awards as handleDeath's leader branch for the hunter faction, without
     * reading any tags.
     */
    public static void confirmHunterLeaderKill(Object player, Object leader) {
        try { award(player, "voluntary_exile", "kill_leader"); awardLeaderFaction(player, "hunter"); } catch (Throwable ignored) {}
    }

}
