/*
 * Adds lunar-event behaviour to entity ticks and bed use, reading the active event by reflection
 * from LunarEvents.active for a server level. Players are handled every tick and other entities
 * every 40 ticks. A player's survival of the current event is tracked in persistent-data tags and
 * rewarded through VcoAdvancementHandler once the event ends. Vampire-faction entities get a short
 * garlic effect during GREAT_HUNT, and bed use is cancelled while any event runs. The static
 * DEAD_NIGHTS set and the cached awardMethod are shared by all calls, and reflective failures are
 * swallowed.
 */
package co.ralsaren.runtimefix;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LunarGameplaySupport {
    private static final String PENDING_EVENT = "vco_lunar_survivor_event";
    private static final String PENDING_NIGHT = "vco_lunar_survivor_night";
    private static final String DIED = "vco_lunar_survivor_died";
    /**
     * Death keys of the form player-id:night. The set is concurrent because it is static and
     * shared, and a key is removed when that player's pending event is settled.
     */
    private static final Set<String> DEAD_NIGHTS = ConcurrentHashMap.newKeySet();
    /**
     * Looked up on first use and then reused. It stays null while lookup fails, so each award
     * retries the lookup.
     */
    private static volatile Method awardMethod;

    private LunarGameplaySupport() {
    }

    /**
     * A missing method makes invoke throw, which the outer catch turns into a silent return.
     */
    public static void onEntityTickEvent(Object event) {
        try {
            Object entity = invoke0(event, "getEntity");
            if (entity == null) return;
            Object level = invoke0(entity, "level");
            if (level == null) return;

            boolean player = isServerPlayer(entity);
            int tick = intField(entity, "tickCount", 0);
            // Other entities run only when tickCount is a multiple of 40, e.g. at tick 80 but not
            // 81. A missing tickCount reads as 0 and passes.
            if (!player && tick % 40 != 0) return;

            String active = activeEventName(level);
            if (player) updateLunarSurvivor(entity, level, active);

            // Garlic is reapplied every tick for players and every 40 ticks for other
            // vampire-faction entities.
            if ("GREAT_HUNT".equals(active) && (player || tick % 40 == 0) && isVampireFaction(entity)) {
                applyGarlicOne(entity);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Acts only while an event is active and the clicked block's class name contains bedblock. It
     * cancels the event and requests FAIL when that constant exists. An unknown event name still
     * blocks the bed but shows no message.
     */
    public static void handleBedInteract(Object event) {
        try {
            Object player = invoke0(event, "getEntity");
            Object level = invoke0(event, "getLevel");
            Object pos = invoke0(event, "getPos");
            if (player == null || level == null || pos == null) return;
            String active = activeEventName(level);
            if ("NONE".equals(active)) return;

            Object state = invoke1(level, "getBlockState", pos);
            Object block = invoke0(state, "getBlock");
            if (block == null || !block.getClass().getName().toLowerCase(Locale.ROOT).contains("bedblock")) return;

            invoke1(event, "setCanceled", true);
            try {
                Object failResult = staticField(Class.forName("net.minecraft.world.InteractionResult"), "FAIL");
                if (failResult != null) invoke1(event, "setCancellationResult", failResult);
            } catch (Throwable ignored) {
            }

            String key = switch (active) {
                case "BLOOD_HUNT" -> "lunar.vco.sleep_blocked.blood_hunt";
                case "GREAT_HUNT" -> "lunar.vco.sleep_blocked.great_hunt";
                case "WOLF_MOON" -> "lunar.vco.sleep_blocked.wolf_moon";
                default -> null;
            };
            if (key != null) {
                Object msg = translatable(key);
                // true is the action-bar flag of displayClientMessage, so the notice does not go
                // to chat.
                if (msg != null) invoke2(player, "displayClientMessage", msg, true);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Villagers, iron golems and guards, matched by class name, are never excluded. Other entities
     * are excluded when their faction path mentions vampire, hunter or werewolf; no faction or an
     * error gives false.
     */
    public static boolean shouldNeverCountAsVillageDefender(Object entity) {
        if (entity == null) return false;
        try {
            String cls = entity.getClass().getName().toLowerCase(Locale.ROOT);
            if (cls.contains("villager") || cls.contains("irongolem") || cls.contains("guard")) return false;
            String faction = factionPath(entity);
            if (faction == null) return false;
            return faction.contains("vampire") || faction.contains("hunter") || faction.contains("werewolf");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The night is dayTime floor-divided by 24000, so dayTime 50000 is night 2. While an event
     * runs, the tags hold its name, its night and a died flag. Once no event is active, the stored
     * event is settled: a survivor is awarded and the three tags are removed, so the next event
     * starts fresh.
     */
    private static void updateLunarSurvivor(Object player, Object level, String active) throws Exception {
        Object tag = invoke0(player, "getPersistentData");
        if (tag == null) return;
        long dayTime = number(invoke0(level, "getDayTime"), 0L);
        long night = Math.floorDiv(dayTime, 24000L);
        String storedEvent = string(invoke1(tag, "getString", PENDING_EVENT));
        long storedNight = number(invoke1(tag, "getLong", PENDING_NIGHT), Long.MIN_VALUE);

        if (!"NONE".equals(active)) {
            // A different event or a new night restarts tracking with died cleared, so an earlier
            // night's death does not carry over.
            if (!active.equals(storedEvent) || storedNight != night) {
                invoke2(tag, "putString", PENDING_EVENT, active);
                invoke2(tag, "putLong", PENDING_NIGHT, night);
                invoke2(tag, "putBoolean", DIED, false);
                storedEvent = active;
                storedNight = night;
            }
            if (!isAlive(player)) {
                invoke2(tag, "putBoolean", DIED, true);
                // The death is also kept outside the tag; either record is enough to deny the
                // award.
                DEAD_NIGHTS.add(deathKey(player, storedNight));
            }
            return;
        }

        if (storedEvent == null || storedEvent.isEmpty()) return;
        boolean died = bool(invoke1(tag, "getBoolean", DIED));
        // remove both reads and clears the in-memory record, so it counts for a single settlement.
        died |= DEAD_NIGHTS.remove(deathKey(player, storedNight));
        if (!died && isAlive(player)) {
            String awardEvent = switch (storedEvent) {
                case "BLOOD_HUNT" -> "blood_hunt";
                case "GREAT_HUNT" -> "great_hunt";
                case "WOLF_MOON" -> "wolf_moon";
                default -> null;
            };
            if (awardEvent != null) award(player, "lunar_survivor", awardEvent);
        }
        invoke1(tag, "remove", PENDING_EVENT);
        invoke1(tag, "remove", PENDING_NIGHT);
        invoke1(tag, "remove", DIED);
    }

    /**
     * Uses the UUID when available and the player's string form otherwise, e.g. UUID u on night 2
     * gives u:2.
     */
    private static String deathKey(Object player, long storedNight) {
        Object uuid = null;
        try {
            uuid = invoke0(player, "getUUID");
        } catch (Throwable ignored) {
        }
        return (uuid != null ? uuid : player) + ":" + storedNight;
    }

    /**
     * Calls the static award(Object, String, String) reflectively. Any failure, including a
     * missing handler class, loses that award.
     */
    private static void award(Object player, String root, String event) {
        try {
            Method method = awardMethod;
            if (method == null) {
                Class<?> handler = Class.forName("co.ralsaren.hunterraids.VcoAdvancementHandler");
                method = handler.getDeclaredMethod("award", Object.class, String.class, String.class);
                method.setAccessible(true);
                awardMethod = method;
            }
            method.invoke(null, player, root, event);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Uses the constructor with the fewest parameters that it can fill, then adds the instance to
     * the entity. The first parameter may take the GARLIC field itself or the result of its get().
     * Constructors with other parameter types are skipped.
     */
    private static void applyGarlicOne(Object player) {
        try {
            Class<?> modEffectsClass = Class.forName("de.teamlapen.vampirism.core.ModEffects");
            Object mobEffectObj = staticField(modEffectsClass, "GARLIC");
            if (mobEffectObj == null) return;
            Object effectValue = null;
            try {
                effectValue = invoke0(mobEffectObj, "get");
            } catch (Throwable ignored) {
            }
            Class<?> instanceClass = Class.forName("net.minecraft.world.effect.MobEffectInstance");
            Object instance = null;
            Constructor<?>[] ctors = instanceClass.getConstructors();
            Arrays.sort(ctors, Comparator.comparingInt(Constructor::getParameterCount));
            for (Constructor<?> ctor : ctors) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length < 2) continue;
                Object effect = null;
                if (types[0].isInstance(mobEffectObj)) effect = mobEffectObj;
                else if (effectValue != null && types[0].isInstance(effectValue)) effect = effectValue;
                if (effect == null) continue;
                Object[] args = new Object[types.length];
                args[0] = effect;
                boolean ok = true;
                // First int is the duration (100), further ints are 0; booleans are true from the fourth parameter on.
                int intIndex = 0;
                for (int i = 1; i < types.length; i++) {
                    if (types[i] == int.class || types[i] == Integer.class) {
                        args[i] = intIndex++ == 0 ? 100 : 0;
                    } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                        args[i] = i >= 4;
                    } else {
                        ok = false;
                        break;
                    }
                }
                if (!ok) continue;
                try {
                    instance = ctor.newInstance(args);
                    break;
                } catch (Throwable ignored) {
                }
            }
            // When no constructor fits or every one throws, nothing is applied.
            if (instance != null) invoke1(player, "addEffect", instance);
        } catch (Throwable ignored) {
        }
    }

    private static boolean isVampireFaction(Object entity) {
        String faction = factionPath(entity);
        // A path containing hunter is rejected even if it mentions vampire, e.g. vampire_hunter.
        return faction != null && faction.contains("vampire") && !faction.contains("hunter");
    }

    /**
     * Unlike the FactionAwareSupport version, the result is lowercased, and a failing getPath
     * falls back to the id's string.
     */
    private static String factionPath(Object entity) {
        try {
            Class<?> apiClass = Class.forName("de.teamlapen.vampirism.api.VampirismAPI");
            Object registry = invokeStatic0(apiClass, "factionRegistry");
            if (registry == null) return null;
            Object faction = invoke1(registry, "getFaction", entity);
            if (faction == null) return null;
            Object id = invoke0(faction, "getID");
            if (id == null) return null;
            Object path = null;
            try {
                path = invoke0(id, "getPath");
            } catch (Throwable ignored) {
            }
            return String.valueOf(path != null ? path : id).toLowerCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * NONE unless the level's class or a superclass is ServerLevel. Enum results give their
     * constant name and other values their uppercased string; null or any error gives NONE.
     */
    private static String activeEventName(Object level) {
        try {
            if (level == null || !isClass(level, "net.minecraft.server.level.ServerLevel")) return "NONE";
            Class<?> cls = Class.forName("co.ralsaren.lunar.LunarEvents");
            Object active = invokeStatic1(cls, "active", level);
            if (active instanceof Enum<?> en) return en.name();
            return active == null ? "NONE" : String.valueOf(active).toUpperCase(Locale.ROOT);
        } catch (Throwable ignored) {
            return "NONE";
        }
    }

    /**
     * Takes the first static translatable overload with either a single String or a String plus an
     * array, passing an empty array in the second case.
     */
    private static Object translatable(String key) {
        try {
            Class<?> component = Class.forName("net.minecraft.network.chat.Component");
            for (Method m : component.getMethods()) {
                if (!m.getName().equals("translatable") || !Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1 && p[0] == String.class) return m.invoke(null, key);
                if (p.length == 2 && p[0] == String.class && p[1].isArray()) return m.invoke(null, key, new Object[0]);
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean isServerPlayer(Object entity) {
        return isClass(entity, "net.minecraft.server.level.ServerPlayer");
    }

    /**
     * A failed check counts as alive, so an error never records a death.
     */
    private static boolean isAlive(Object entity) {
        try {
            return Boolean.TRUE.equals(invoke0(entity, "isAlive"));
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Compares exact names along superclasses only; interfaces are not checked.
     */
    private static boolean isClass(Object object, String className) {
        if (object == null) return false;
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            if (className.equals(c.getName())) return true;
        }
        return false;
    }

    /**
     * Reads a possibly private field up the hierarchy; non-numeric values or errors give the
     * fallback.
     */
    private static int intField(Object object, String name, int fallback) {
        try {
            Field field = findField(object.getClass(), name);
            if (field == null) return fallback;
            field.setAccessible(true);
            Object value = field.get(object);
            return value instanceof Number number ? number.intValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /**
     * Public fields only, read as statics.
     */
    private static Object staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getField(name);
        return field.get(null);
    }

    private static Object invoke0(Object object, String method) throws Exception {
        return invoke(object, method, new Object[0]);
    }

    private static Object invoke1(Object object, String method, Object arg) throws Exception {
        return invoke(object, method, new Object[]{arg});
    }

    private static Object invoke2(Object object, String method, Object a, Object b) throws Exception {
        return invoke(object, method, new Object[]{a, b});
    }

    private static Object invokeStatic0(Class<?> cls, String method) throws Exception {
        return invokeStatic(cls, method, new Object[0]);
    }

    private static Object invokeStatic1(Class<?> cls, String method, Object arg) throws Exception {
        return invokeStatic(cls, method, new Object[]{arg});
    }

    /**
     * Throws NoSuchMethodException when no public method fits, so callers stop at the first
     * missing method.
     */
    private static Object invoke(Object object, String method, Object[] args) throws Exception {
        if (object == null) return null;
        Method m = findCompatible(object.getClass().getMethods(), method, args, false);
        if (m == null) throw new NoSuchMethodException(method);
        return m.invoke(object, args);
    }

    private static Object invokeStatic(Class<?> cls, String method, Object[] args) throws Exception {
        Method m = findCompatible(cls.getMethods(), method, args, true);
        if (m == null) throw new NoSuchMethodException(method);
        return m.invoke(null, args);
    }

    /**
     * Returns the first public method with the right name and count whose parameters accept each
     * argument. Null arguments match any type. Primitives are compared through their wrappers, so
     * an autoboxed true fits a boolean parameter.
     */
    private static Method findCompatible(Method[] methods, String name, Object[] args, boolean wantStatic) {
        for (Method m : methods) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            if (wantStatic && !Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] p = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < p.length; i++) {
                if (args[i] != null && !wrap(p[i]).isInstance(args[i])) {
                    ok = false;
                    break;
                }
            }
            if (ok) return m;
        }
        return null;
    }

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

    private static String string(Object object) {
        // The empty string stands for no stored event in updateLunarSurvivor.
        return object == null ? "" : String.valueOf(object);
    }

    private static long number(Object object, long fallback) {
        // Null or any non-number gives the fallback; Long.MIN_VALUE marks an unreadable stored
        // night.
        return object instanceof Number number ? number.longValue() : fallback;
    }

    private static boolean bool(Object object) {
        return Boolean.TRUE.equals(object);
    }
}
