/*
 * Records each distinct capture name in the player's persistent data as one pipe-delimited string
 * and, when the name is new, calls awardNext twice with different arguments. getString and
 * putString are found by reflection, and any failure is swallowed, so a capture never throws to
 * its caller.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Method;

/**
 * Tracks per-player unique totem captures in persistent data and awards the capture advancements.
 */
public final class VcoCaptureProgress {
    /**
     * Key of the stored list, kept in a form such as "|a|b|".
     */
    private static final String DATA_KEY = "vco_hunter_raids_unique_captures";

    private VcoCaptureProgress() {}

    public static void recordCaptureAndAward(Object player, String captureName) {
        if (player == null || captureName == null || captureName.isEmpty()) {
            return;
        }
        try {
            Object data = invoke0(player, "getPersistentData");
            if (data == null) {
                return;
            }
            Object existingRaw = invoke(data, "getString", new Class<?>[]{String.class}, new Object[]{DATA_KEY});
            // A non-string result, including null, is treated as an empty list.
            String existing = existingRaw instanceof String ? (String) existingRaw : "";
            String token = "|" + captureName + "|";
            // A value without outer pipes is wrapped so the token check can also match the first
            // and last names, e.g. "a|b" becomes "|a|b|".
            String hay = existing;
            if (!hay.isEmpty() && !hay.startsWith("|")) {
                hay = "|" + hay;
            }
            if (!hay.isEmpty() && !hay.endsWith("|")) {
                hay = hay + "|";
            }
            // A repeated capture returns here, so it changes no data and triggers no awards.
            if (hay.contains(token)) {
                return;
            }
            // Appending the name and one pipe keeps the list delimited, e.g. "|a|b|" plus "c"
            // gives "|a|b|c|".
            String updated = hay.isEmpty() ? token : hay + captureName + "|";
            invoke(data, "putString", new Class<?>[]{String.class, String.class}, new Object[]{DATA_KEY, updated});
            // getDeclaredMethod with setAccessible reaches the method even if it is not public.
            Method awardNext = VcoAdvancementHandler.class.getDeclaredMethod("awardNext", Object.class, String.class, String.class, int.class);
            awardNext.setAccessible(true);
            awardNext.invoke(null, player, "village_raider", "capture_", 10);
            awardNext.invoke(null, player, "genghis_khan", "capture_", 25);
        } catch (Throwable ignored) {
            // Reflection failures are ignored.
        }
    }

    private static Object invoke0(Object target, String name) throws Exception {
        Method method = findMethod(target.getClass(), name, 0);
        return method.invoke(target);
    }

    /**
     * Tries the exact signature first, then the first method with the same name and argument
     * count, whatever its parameter types.
     */
    private static Object invoke(Object target, String name, Class<?>[] types, Object[] args) throws Exception {
        Method method;
        try {
            method = target.getClass().getMethod(name, types);
        } catch (NoSuchMethodException ignored) {
            method = findMethod(target.getClass(), name, args == null ? 0 : args.length);
        }
        return method.invoke(target, args);
    }

    /**
     * Public methods, inherited ones included, are searched before the class's own non-public
     * methods, which are made accessible when chosen.
     */
    private static Method findMethod(Class<?> owner, String name, int parameterCount) throws NoSuchMethodException {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        for (Method method : owner.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "/" + parameterCount);
    }
}
