/*
 * Runs a per-raid tick that forwards to two hook classes and also holds reflection helpers for
 * player factions, raid tags and mob effects. Each hook runs in its own try, so a failure in one
 * still lets the other run, and each kind of failure is printed only once. Mob effects are found
 * by scanning the game's built-in effect registry for a mod namespace and a best-scoring name,
 * then cached in volatile fields under double-checked locking. All reflective calls go through
 * invoke or invokeStatic, which pick a method by name, argument count and the runtime types of the
 * arguments via find.
 */
package co.ralsaren.totem;

import co.ralsaren.patch.DefenderBuffHooks;
import co.ralsaren.patch.VcoPatchHooks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class TotemPlayerEffects {
    /**
     * Faction ids compared against the value returned by faction(); the ids 5 to 8 are the
     * protection ids accepted by validProtection.
     */
    private static final int HUNTER = 0;
    private static final int VAMPIRE = 1;
    private static final int WEREWOLF = 2;
    private static final int GARLIC_PROTECTION = 5;
    private static final int ACONITE_PROTECTION = 6;
    private static final int VAMPIRE_FEAR = 7;
    private static final int WEREWOLF_FEAR = 8;
    private static final int EFFECT_DURATION = 60;
    private static final int EFFECT_AMPLIFIER = 0;

    /**
     * Null means not yet resolved or the lookup failed, so a failed lookup is retried on the next
     * call while its warning still prints only once.
     */
    private static volatile Object garlicHolder;
    private static volatile Object aconiteHolder;
    /**
     * Keys of warnings already printed; every access synchronizes on the set itself.
     */
    private static final Set<String> WARNED = new HashSet<>();

    private TotemPlayerEffects() { }

    /**
     * Defender buffs run before special effects, and Throwable is caught so linkage errors are
     * contained too; after the first logged failure of each kind, later failures of that kind are
     * silent.
     */
    public static void raidTick(Object raid) {
        try {
            DefenderBuffHooks.tick(raid);
        } catch (Throwable t) {
            warnOnce("defender-buffs", "[VCO] Failed to apply defender buffs: " + t);
        }
        try {
            applyRaidSpecialEffects(raid);
        } catch (Throwable t) {
            warnOnce("special-effects", "[VCO] Failed to apply raid special effects: " + t);
        }
    }

    private static void applyRaidSpecialEffects(Object raid) throws Throwable {
        VcoPatchHooks.applyRaidSpecialEffects(raid);
    }

    /**
     * Hunter accepts 5 or 6, vampire only 7, werewolf only 8; any other faction, including the -1
     * error value, gets false.
     */
    private static boolean validProtection(int faction, int id) {
        if (faction == HUNTER) return id == GARLIC_PROTECTION || id == ACONITE_PROTECTION;
        if (faction == VAMPIRE) return id == VAMPIRE_FEAR;
        if (faction == WEREWOLF) return id == WEREWOLF_FEAR;
        return false;
    }

    /**
     * Needs the aggressor flag true and an equal raid key; String.valueOf turns a null key into
     * "null", and any reflection failure, such as a null tag making invoke throw, yields false.
     */
    private static boolean taggedRaidAggressor(Object player, String raidKey) {
        try {
            Object tag = invokeStatic("co.ralsaren.warfare.WarfareFactions", "tag", player);
            if (!boolValue(invoke(tag, "getBoolean", "vco_raid_aggressor"))) return false;
            return raidKey.equals(String.valueOf(invoke(tag, "getString", "vco_raid_key")));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns -1 for a null player, a reflection failure or a non-Number result.
     */
    private static int faction(Object player) {
        if (player == null) return -1;
        try {
            return intValue(invokeStatic("co.ralsaren.warfare.WarfareFactions", "faction", player));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Only a Boolean true counts as alive; a null entity makes invoke throw, which gives false.
     */
    private static boolean alive(Object entity) {
        try {
            Object result = invoke(entity, "isAlive");
            return result instanceof Boolean b && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The volatile field is read once on the fast path and checked again under the lock, so only
     * one thread scans the registry.
     */
    private static Object getGarlicHolder() {
        Object cached = garlicHolder;
        if (cached != null) return cached;
        synchronized (TotemPlayerEffects.class) {
            if (garlicHolder == null) {
                garlicHolder = findMobEffectHolder("vampirism", new String[] { "garlic" });
                if (garlicHolder == null) warnOnce("garlic", "[VCO] Could not resolve Vampirism Garlic mob effect.");
            }
            return garlicHolder;
        }
    }

    private static Object getAconiteHolder() {
        Object cached = aconiteHolder;
        if (cached != null) return cached;
        synchronized (TotemPlayerEffects.class) {
            if (aconiteHolder == null) {
                aconiteHolder = findMobEffectHolder("werewolves", new String[] { "aconite", "aconit", "wolfsbane" });
                if (aconiteHolder == null) warnOnce("aconite", "[VCO] Could not resolve Werewolves Aconite/Wolfsbane mob effect.");
            }
            return aconiteHolder;
        }
    }

    /**
     * Only ids containing "modId:" are scored; ties keep the first entry seen because the
     * comparison is strict. For names {aconite, aconit, wolfsbane} and id "werewolves:aconite",
     * "aconite" scores 100 and "aconit" 80, so the entry gets 100.
     */
    private static Object findMobEffectHolder(String modId, String[] names) {
        try {
            Class<?> builtIns = Class.forName("net.minecraft.core.registries.BuiltInRegistries");
            Object registry = builtIns.getField("MOB_EFFECT").get(null);
            Object entrySet = invoke(registry, "entrySet");
            if (!(entrySet instanceof Iterable<?> entries)) return null;

            Object bestKey = null;
            Object bestValue = null;
            Object bestLocation = null;
            int bestScore = Integer.MIN_VALUE;
            for (Object entryObj : entries) {
                if (!(entryObj instanceof Map.Entry<?, ?> entry)) continue;
                Object key = entry.getKey();
                Object location = tryInvoke(key, "location");
                // Uses the key's location() when it has one, else the key's own string form.
                String id = String.valueOf(location != null ? location : key).toLowerCase(Locale.ROOT);
                if (!id.contains(modId.toLowerCase(Locale.ROOT) + ":")) continue;
                // Exact path match scores highest, then a path prefix, then any substring.
                int score = -1;
                for (String name : names) {
                    String n = name.toLowerCase(Locale.ROOT);
                    // The forms ending in ']' cover a key whose string form is bracketed.
                    if (id.endsWith(":" + n) || id.endsWith("/" + n + "]") || id.endsWith(":" + n + "]")) {
                        score = Math.max(score, 100);
                    } else if (id.contains(":" + n)) {
                        score = Math.max(score, 80);
                    } else if (id.contains(n)) {
                        score = Math.max(score, 50);
                    }
                }
                // A namespace match that scores -1 can still become best because bestScore starts
                // at Integer.MIN_VALUE; the check below then rejects it unless a later entry
                // scores higher.
                if (score > bestScore) {
                    bestScore = score;
                    bestKey = key;
                    bestValue = entry.getValue();
                    bestLocation = location;
                }
            }
            if (bestScore < 0 || bestKey == null) return null;

            // Tries getHolder by key, then by location, then wrapAsHolder, and finally falls back
            // to the raw registry value; getHolder may return an Optional, hence the unwrap.
            Object holder = unwrapOptional(tryInvoke(registry, "getHolder", bestKey));
            if (holder != null) return holder;
            if (bestLocation != null) {
                holder = unwrapOptional(tryInvoke(registry, "getHolder", bestLocation));
                if (holder != null) return holder;
            }
            Object wrapped = tryInvoke(registry, "wrapAsHolder", bestValue);
            return wrapped != null ? wrapped : bestValue;
        } catch (Throwable t) {
            warnOnce("effect-registry", "[VCO] Failed to inspect mob effect registry: " + t);
            return null;
        }
    }

    private static Object unwrapOptional(Object value) {
        if (value instanceof Optional<?> optional) return optional.orElse(null);
        return value;
    }

    /**
     * Does nothing if no constructor fits or every fitting one throws.
     */
    private static void applyEffect(Object target, Object effectHolder, int duration, int amplifier) throws Throwable {
        if (target == null || effectHolder == null) return;
        Class<?> mobEffectInstance = Class.forName("net.minecraft.world.effect.MobEffectInstance");
        Object effect = null;
        // Use the first constructor of shape (effect, int, int, ...) whose extra parameters are booleans or objects.
        for (Constructor<?> ctor : mobEffectInstance.getDeclaredConstructors()) {
            Class<?>[] p = ctor.getParameterTypes();
            if (p.length < 3) continue;
            if (!compatible(p[0], effectHolder) || !isInt(p[1]) || !isInt(p[2])) continue;
            Object[] args = new Object[p.length];
            args[0] = effectHolder;
            args[1] = duration;
            args[2] = amplifier;
            int booleanIndex = 0;
            boolean ok = true;
            for (int i = 3; i < p.length; i++) {
                if (isBoolean(p[i])) {
                    // The first extra boolean gets false and each later one true: index 0 gives 0
                    // > 0, false; index 1 gives true.
                    args[i] = booleanIndex++ > 0;
                } else if (p[i].isPrimitive()) {
                    ok = false;
                    break;
                } else {
                    args[i] = null;
                }
            }
            if (!ok) continue;
            try {
                ctor.setAccessible(true);
                effect = ctor.newInstance(args);
                break;
            } catch (Throwable ignored) {
            }
        }
        if (effect == null) return;
        invoke(target, "addEffect", effect);
    }

    /**
     * Any non-Number, including null, maps to -1, the same error value that faction() uses.
     */
    private static int intValue(Object value) {
        return value instanceof Number n ? n.intValue() : -1;
    }

    private static boolean boolValue(Object value) {
        return value instanceof Boolean b && b;
    }

    private static void warnOnce(String key, String message) {
        synchronized (WARNED) {
            if (WARNED.add(key)) System.err.println(message);
        }
    }

    private static Object invokeStatic(String owner, String method, Object... args) throws Throwable {
        // The owner class is looked up by name on every call, nothing is cached.
        Method m = find(Class.forName(owner), method, true, args);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static Object invoke(Object target, String method, Object... args) throws Throwable {
        // The NullPointerException reaches the caller's catch block, so tryInvoke returns null and
        // the helpers return their false or -1 value.
        if (target == null) throw new NullPointerException("target");
        Method m = find(target.getClass(), method, false, args);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static Object tryInvoke(Object target, String method, Object... args) {
        try {
            return invoke(target, method, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Method find(Class<?> type, String name, boolean staticOnly, Object[] args) throws NoSuchMethodException {
        // Declared methods up the superclass chain come first, so private and protected ones are
        // found, which is why callers call setAccessible.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
                if (staticOnly != Modifier.isStatic(m.getModifiers())) continue;
                Class<?>[] p = m.getParameterTypes();
                boolean ok = true;
                for (int i = 0; i < p.length; i++) if (!compatible(p[i], args[i])) { ok = false; break; }
                if (ok) return m;
            }
        }
        // Public methods, including those from interfaces, are tried as a second pass; in both
        // passes the first method that fits wins, and overload order is not specified.
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            if (staticOnly != Modifier.isStatic(m.getModifiers())) continue;
            Class<?>[] p = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < p.length; i++) if (!compatible(p[i], args[i])) { ok = false; break; }
            if (ok) return m;
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static boolean compatible(Class<?> parameter, Object value) {
        // A null argument fits any reference parameter but no primitive one.
        if (value == null) return !parameter.isPrimitive();
        // Primitive parameters are compared by their wrapper because arguments arrive boxed; an
        // int parameter accepts an Integer but not a Long, since there is no widening.
        return wrap(parameter).isAssignableFrom(value.getClass());
    }
    private static boolean isInt(Class<?> c) { return c == int.class || c == Integer.class; }
    private static boolean isBoolean(Class<?> c) { return c == boolean.class || c == Boolean.class; }
    private static Class<?> wrap(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == byte.class) return Byte.class;
        if (c == short.class) return Short.class;
        if (c == float.class) return Float.class;
        if (c == double.class) return Double.class;
        if (c == char.class) return Character.class;
        return c;
    }
}
