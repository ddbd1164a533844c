/*
 * Decides by reflection whether a game entity counts as a village defender or as a friendly
 * werewolf target. It uses class-name substrings, a boolean flag in the entity's persistent data,
 * and the faction from the Vampirism API when that API is present. The public checks call
 * normalizedFaction, which asks factionPath for a registry id and falls back to the class name.
 * Every reflective failure is caught and turned into false or null, so a missing class or method
 * makes a check answer no.
 */
package co.ralsaren.runtimefix;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;

public final class FactionAwareSupport {
    /**
     * Persistent-data key marking a raid aggressor: such an entity is never a defender, and a
     * faction-less mob that targets one can be.
     */
    private static final String RAID_AGGRESSOR = "vco_raid_aggressor";

    private FactionAwareSupport() {
    }

    public static boolean isVillageDefender(Object target) {
        return isVillageDefenderForPlayer(target, null);
    }

    /**
     * The checks run in a fixed order and the first hit wins. Players are out, flagged aggressors
     * are out, villagers with a pitchfork and iron golems or guards are in, and only then does
     * faction matter. So a guard is a defender even beside a player of another faction.
     */
    public static boolean isVillageDefenderForPlayer(Object target, Object player) {
        if (target == null) {
            return false;
        }
        try {
            String cls = target.getClass().getName().toLowerCase(Locale.ROOT);
            // The name is lowercased first, so a name ending in Player, containing ServerPlayer,
            // or with a .player. package segment is excluded.
            if (cls.contains("serverplayer") || cls.endsWith("player") || cls.contains(".player.")) {
                return false;
            }
            if (hasBooleanTag(target, RAID_AGGRESSOR)) {
                return false;
            }

            if (cls.contains("villager")) {
                Object mainHand = callNoArg(target, "getMainHandItem");
                Object offHand = callNoArg(target, "getOffhandItem");
                // Matches against each stack's string form, so an item whose text mentions
                // pitchfork in either hand qualifies.
                if (itemContains(mainHand, "pitchfork") || itemContains(offHand, "pitchfork")) {
                    return true;
                }
            }
            if (cls.contains("irongolem") || cls.contains("guard")) {
                return true;
            }

            // With a known player, only entities sharing the player's faction count as defenders.
            if (player != null) {
                Object targetFaction = normalizedFaction(target);
                Object playerFaction = normalizedFaction(player);
                // A target with no detected faction never matches, even when the player has none
                // either.
                return targetFaction != null && targetFaction.equals(playerFaction);
            }

            // Otherwise only faction-less mobs that are already targeting a raid aggressor count.
            Object targetFaction = normalizedFaction(target);
            if (targetFaction != null) return false;
            Object currentTarget = callNoArg(target, "getTarget");
            return currentTarget != null && hasBooleanTag(currentTarget, RAID_AGGRESSOR);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * True for class names containing werewolf; otherwise the normalized faction must be werewolf.
     */
    public static boolean isFriendlyWerewolfTarget(Object target) {
        if (target == null) return false;
        try {
            String cls = target.getClass().getName().toLowerCase(Locale.ROOT);
            if (cls.contains("werewolf")) return true;
        } catch (Throwable ignored) {
        }
        return "werewolf".equals(normalizedFaction(target));
    }

    /**
     * Tests werewolf, hunter and vampire in that order, so a path such as vampire_hunter yields
     * hunter. The class name is used only when the registry path is absent or names none of the
     * three.
     */
    private static String normalizedFaction(Object entity) {
        if (entity == null) return null;
        String id = factionPath(entity);
        if (id != null) {
            String lower = id.toLowerCase(Locale.ROOT);
            if (lower.contains("werewolf")) return "werewolf";
            if (lower.contains("hunter")) return "hunter";
            if (lower.contains("vampire")) return "vampire";
        }
        try {
            String cls = entity.getClass().getName().toLowerCase(Locale.ROOT);
            if (cls.contains("werewolf")) return "werewolf";
            if (cls.contains("hunter")) return "hunter";
            if (cls.contains("vampire")) return "vampire";
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Returns the path of the entity's faction id from the Vampirism registry, or the id's string
     * form when getPath gives null. It returns null when any step is missing.
     */
    private static String factionPath(Object entity) {
        try {
            Class<?> apiClass = Class.forName("de.teamlapen.vampirism.api.VampirismAPI");
            Object registry = invokeStaticNoArg(apiClass, "factionRegistry");
            if (registry == null) return null;
            Object faction = invokeCompatibleOneArg(registry, "getFaction", entity);
            if (faction == null) return null;
            Object id = callNoArg(faction, "getID");
            if (id == null) return null;
            Object path = callNoArg(id, "getPath");
            return String.valueOf(path != null ? path : id);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * True only when getBoolean on the persistent data returns Boolean.TRUE for the key. A missing
     * tag or method, or any exception, gives false.
     */
    private static boolean hasBooleanTag(Object entity, String key) {
        try {
            Object tag = callNoArg(entity, "getPersistentData");
            if (tag == null) return false;
            Method m = findMethod(tag.getClass(), "getBoolean", 1);
            if (m == null) return false;
            Object result = m.invoke(tag, key);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean itemContains(Object stack, String token) {
        if (stack == null) return false;
        return String.valueOf(stack).toLowerCase(Locale.ROOT).contains(token.toLowerCase(Locale.ROOT));
    }

    private static Object invokeStaticNoArg(Class<?> cls, String name) throws Exception {
        Method m = findMethod(cls, name, 0);
        if (m == null || !Modifier.isStatic(m.getModifiers())) return null;
        return m.invoke(null);
    }

    /**
     * Tries public methods, inherited ones included, before the class's own declared ones. It
     * takes the first one-argument method whose parameter type accepts the argument's class, and a
     * null argument matches the first candidate. A null result can mean no match or a null return.
     */
    private static Object invokeCompatibleOneArg(Object target, String name, Object arg) throws Exception {
        if (target == null) return null;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != 1) continue;
            Class<?> p = m.getParameterTypes()[0];
            if (arg == null || p.isAssignableFrom(arg.getClass())) {
                m.setAccessible(true);
                return m.invoke(target, arg);
            }
        }
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != 1) continue;
            Class<?> p = m.getParameterTypes()[0];
            if (arg == null || p.isAssignableFrom(arg.getClass())) {
                m.setAccessible(true);
                return m.invoke(target, arg);
            }
        }
        return null;
    }

    /**
     * Declared methods up the superclass chain come first, so private ones are found; public
     * methods then reach interface defaults. Only name and parameter count are compared, so among
     * equal-count overloads the first one listed wins.
     */
    private static Method findMethod(Class<?> cls, String name, int args) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args) {
                    try {
                        m.setAccessible(true);
                    } catch (RuntimeException ignored) {
                    }
                    return m;
                }
            }
        }
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args) return m;
        }
        return null;
    }

    /**
     * Null for a null target or a missing method. Exceptions thrown by the invoked method
     * propagate to the caller's catch.
     */
    private static Object callNoArg(Object target, String name) throws Exception {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), name, 0);
        if (m == null) return null;
        return m.invoke(target);
    }
}
