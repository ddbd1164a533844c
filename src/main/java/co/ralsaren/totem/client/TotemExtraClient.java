/*
 * Extends the totem screen through reflection with special protection buttons, and derives
 * secretVisible and effect translation keys from the menu data. afterInit reads the screen's page,
 * the data slots 0, 7 and 25 and the screen size. It then adds the special protection entry on
 * page 0, or faction-specific protection buttons on page 7 that send an action when clicked.
 * Unless an error is thrown, each branch ends by calling FogVisionClientUI.afterInit, so the fog
 * button comes after these. The helpers walk the class hierarchy for fields and methods.
 */
package co.ralsaren.totem.client;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class TotemExtraClient {
    private TotemExtraClient() {
    }

    public static void afterInit(Object screen) {
        try {
            int page = ((Number) getField(screen, "page")).intValue();
            Object menu = getField(screen, "menu");
            Object data = getField(menu, "data");
            int stage = ((Number) invoke(data, "get", 0)).intValue();
            int packed = ((Number) invoke(data, "get", 25)).intValue();
            int faction = coreFaction(packed);
            int protectionKind = protection(packed);
            boolean available = ((Number) invoke(data, "get", 7)).intValue() != 0;

            // On page 0 the entry appears only from stage 5 with a core faction set. It switches
            // to page 7 and is enabled only when slot 7 is nonzero.
            if (page == 0) {
                if (stage >= 5 && faction >= 0 && faction <= 2) {
                    int width = ((Number) getField(screen, "imageWidth")).intValue();
                    int height = ((Number) getField(screen, "imageHeight")).intValue();
                    Method button = find(screen.getClass(), "button", 5);
                    button.setAccessible(true);
                    // It sits 24 above the bottom edge with a 16-pixel margin on each side.
                    Object widget = button.invoke(screen, "special_protection", 16, height - 24,
                            width - 32, (Runnable) () -> setPage(screen, 7));
                    setFieldIfPresent(widget, "active", available);
                }
                FogVisionClientUI.afterInit(screen);
                return;
            }
            // Other pages get no buttons here.
            if (page != 7) {
                FogVisionClientUI.afterInit(screen);
                return;
            }
            // Page 7 reached before stage 5 or without a core faction falls back to page 0.
            if (stage < 5 || faction < 0 || faction > 2) {
                setPage(screen, 0);
                FogVisionClientUI.afterInit(screen);
                return;
            }

            int width = ((Number) getField(screen, "imageWidth")).intValue();
            Method button = find(screen.getClass(), "button", 5);
            button.setAccessible(true);
            // Faction 0 gets two choices, kinds 5 and 6, which send actions 34 and 35. The current
            // choice shows its selected label and is disabled so it cannot be picked again.
            if (faction == 0) {
                String garlicKey = protectionKind == 5 ? "garlic_protection_selected"
                        : "garlic_protection";
                String aconiteKey = protectionKind == 6 ? "aconite_protection_selected"
                        : "aconite_protection";
                Object garlic = button.invoke(screen, garlicKey, 32, 88, width - 64,
                        (Runnable) () -> send(screen, 34));
                Object aconite = button.invoke(screen, aconiteKey, 32, 118, width - 64,
                        (Runnable) () -> send(screen, 35));
                setFieldIfPresent(garlic, "active", available && protectionKind != 5);
                setFieldIfPresent(aconite, "active", available && protectionKind != 6);
                FogVisionClientUI.afterInit(screen);
                return;
            }
            // Faction 1 has a single choice, kind 7, which sends action 36.
            if (faction == 1) {
                String key = protectionKind == 7 ? "vampire_protection_selected"
                        : "vampire_protection";
                Object vampire = button.invoke(screen, key, 32, 100, width - 64,
                        (Runnable) () -> send(screen, 36));
                setFieldIfPresent(vampire, "active", available && protectionKind != 7);
                FogVisionClientUI.afterInit(screen);
                return;
            }
            // This button has its own try, so a failure here still lets the fog button be added
            // below.
            try {
                String key = protectionKind == 8 ? "fear_of_werewolves_selected"
                        : "fear_of_werewolves";
                Object werewolf = button.invoke(screen, key, 32, 100, width - 64,
                        (Runnable) () -> send(screen, 37));
                setFieldIfPresent(werewolf, "active", available && protectionKind != 8);
            } catch (Throwable ignored) {
            }
            FogVisionClientUI.afterInit(screen);
        } catch (Throwable e) {
            // Errors are printed and swallowed, so the screen keeps whatever buttons were added
            // before the failure.
            System.err.println("[VCO] Totem extra UI initialization failed: " + e);
        }
    }

    public static boolean secretVisible(Object screen) {
        try {
            Object menu = getField(screen, "menu");
            Object data = getField(menu, "data");
            int stage = ((Number) invoke(data, "get", 0)).intValue();
            int packed = ((Number) invoke(data, "get", 25)).intValue();
            // Visible from stage 6, or at stage 5 when bit 0 of slot 25 is set, because && binds
            // before ||. A reflection error counts as not visible.
            return stage >= 6 || stage == 5 && (packed & 1) != 0;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Ids are 1-based and 0 means none: with effects {"a", "b"}, id 2 gives "vco.totem.b", while
     * 0, negatives or 3 give "vco.totem.none".
     */
    public static String effectName(String[] effects, int id) {
        if (id <= 0 || id > effects.length) {
            return "vco.totem.none";
        }
        return "vco.totem." + effects[id - 1];
    }

    // Bits 1-2 of the packed value: 0 means no core faction
    private static int coreFaction(int packed) {
        int value = packed >> 1 & 3;
        // Raw 1-3 become 0-2, so the callers' check for 0 to 2 means that a faction is set.
        return value == 0 ? -1 : value - 1;
    }

    // Bits 3-5 of the packed value, mapped to protection kinds 5-8
    private static int protection(int packed) {
        int value = packed >> 3 & 7;
        // Raw 0 and 5-7 give 0, which matches none of the kinds the buttons test for.
        return value >= 1 && value <= 4 ? value + 4 : 0;
    }

    /**
     * Calls a one-argument method named page on the screen rather than writing the field; on
     * failure the page stays as it was.
     */
    private static void setPage(Object screen, int page) {
        try {
            invoke(screen, "page", page);
        } catch (Throwable ignored) {
        }
    }

    private static void send(Object screen, int action) {
        try {
            invoke(screen, "send", action);
        } catch (Throwable ignored) {
        }
    }

    private static Object getField(Object target, String name) throws Throwable {
        for (var type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Null targets and missing fields are skipped silently, so the widget keeps its default state.
     */
    private static void setFieldIfPresent(Object target, String name, Object value) {
        if (target == null) {
            return;
        }
        try {
            for (var type = target.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    field.set(target, value);
                    return;
                } catch (NoSuchFieldException ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Matches non-static methods only. An exception thrown by the target is rethrown as itself
     * instead of wrapped by reflection.
     */
    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        Method method = findCompatible(target.getClass(), name, false, args);
        method.setAccessible(true);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Matches by name and count only, ignoring parameter types and static, and returns the first
     * hit from the subclass upward; callers make it accessible.
     */
    private static Method find(Class<?> type, String name, int length) throws NoSuchMethodException {
        for (var current = type; current != null; current = current.getSuperclass()) {
            for (var method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == length) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * A null argument fits any parameter, and any other argument must be assignable after boxing,
     * so an Integer fits an int or a Number parameter.
     */
    private static Method findCompatible(Class<?> type, String name, boolean staticMethod, Object[] args)
            throws NoSuchMethodException {
        for (var current = type; current != null; current = current.getSuperclass()) {
            for (var method : current.getDeclaredMethods()) {
                if (!method.getName().equals(name)
                        || Modifier.isStatic(method.getModifiers()) != staticMethod
                        || method.getParameterCount() != args.length) {
                    continue;
                }
                var types = method.getParameterTypes();
                boolean matches = true;
                for (int index = 0; index < types.length; index++) {
                    if (args[index] != null && !wrap(types[index]).isAssignableFrom(args[index].getClass())) {
                        matches = false;
                        break;
                    }
                }
                if (matches) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Each primitive type is swapped for its wrapper because reflection hands arguments over
     * boxed; void comes back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == Integer.TYPE) {
            return Integer.class;
        }
        if (type == Long.TYPE) {
            return Long.class;
        }
        if (type == Boolean.TYPE) {
            return Boolean.class;
        }
        if (type == Float.TYPE) {
            return Float.class;
        }
        if (type == Double.TYPE) {
            return Double.class;
        }
        if (type == Byte.TYPE) {
            return Byte.class;
        }
        if (type == Short.TYPE) {
            return Short.class;
        }
        if (type == Character.TYPE) {
            return Character.class;
        }
        return type;
    }
}
