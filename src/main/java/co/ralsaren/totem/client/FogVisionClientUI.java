/*
 * Adds a fog vision button to the totem screen through reflection, reading the screen's page, menu
 * data and width and calling its own label, button and send methods by name. It acts only on page
 * 7, and only when slot 25 holds faction 1, the faction that TotemExtraClient gives the vampire
 * protection button. The button is enabled only when slot 7 is nonzero, the raw protection is 3
 * and the level is below FogVisionSupport.MAX_BLOCKS. Every step sits inside catch blocks that
 * ignore errors, so a failure leaves the screen as it was.
 */
package co.ralsaren.totem.client;

import co.ralsaren.totem.FogVisionSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class FogVisionClientUI {
    private FogVisionClientUI() {
    }

    public static void afterInit(Object screen) {
        try {
            int page = ((Number) field(screen, "page")).intValue();
            if (page != 7) {
                return;
            }
            Object menu = field(screen, "menu");
            Object data = field(menu, "data");
            // Packed value: bits 1-2 core faction, bits 3-5 protection, bits 6-11 fog vision level
            int packed = ((Number) invoke(data, "get", 25)).intValue();
            // Raw 0 means no faction, so subtracting one gives -1 for none and 0-2 otherwise, as
            // coreFaction in TotemExtraClient does; only 1 continues.
            int source = (packed >> 1 & 3) - 1;
            if (source != 1) {
                return;
            }
            // Raw protection 3 is what TotemExtraClient maps to kind 7, the kind its vampire
            // protection button selects.
            int type = packed >> 3 & 7;
            int stored = packed >> 6 & 63;
            // Six bits allow up to 63, so the level is capped before it reaches the label and the
            // checks.
            if (stored > FogVisionSupport.MAX_BLOCKS) {
                stored = FogVisionSupport.MAX_BLOCKS;
            }
            boolean available = ((Number) invoke(data, "get", 7)).intValue() != 0;
            int width = ((Number) field(screen, "imageWidth")).intValue();
            // The level is passed twice as the two label arguments.
            Object message = value(screen, "fog_vision_button", stored, stored);
            // The first method found in the screen class or its superclasses with this name, five
            // parameters and no static modifier is used.
            Method button = method(screen.getClass(), "buttonLabel", 5, false);
            Runnable action = () -> send(screen, FogVisionSupport.ACTION_BUY);
            Object widget = button.invoke(screen, message, 32, 130, width - 64, action);
            // The button is disabled rather than hidden, so it still shows when buying is not
            // possible, and the tooltip gives the reason.
            setField(widget, "active", available && type == 3 && stored < FogVisionSupport.MAX_BLOCKS);
            // The reason is picked in order: missing protection first, then the level cap,
            // otherwise the cost.
            Object tooltipText = value(screen,
                    type != 3 ? "fog_vision_requires_protection" : stored >= FogVisionSupport.MAX_BLOCKS ? "fog_vision_max" : "fog_vision_cost");
            // The tooltip classes are looked up in their own try, so a failure here still keeps
            // the button.
            try {
                Class<?> tooltipType = Class.forName("net.minecraft.client.gui.components.Tooltip");
                Class<?> componentType = Class.forName("net.minecraft.network.chat.Component");
                Method create = tooltipType.getMethod("create", componentType);
                Object tooltip = create.invoke(null, tooltipText);
                invoke(widget, "setTooltip", tooltip);
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    private static Object value(Object screen, String key, Object... args) throws Throwable {
        Method method = method(screen.getClass(), "value", 2, true);
        // The args array goes in as one second argument, so the matched static method must take
        // the whole array as its second parameter.
        return method.invoke(null, key, args);
    }

    /**
     * Failures are ignored, so without a matching send method the button does nothing.
     */
    private static void send(Object screen, int action) {
        try {
            Method method = method(screen.getClass(), "send", 1, false);
            method.invoke(screen, action);
        } catch (Throwable ignored) {
        }
    }

    private static Object field(Object target, String name) throws Throwable {
        Field field = findField(target.getClass(), name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field field = findField(target.getClass(), name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, so fields declared on a parent
     * screen class are found.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method method(Class<?> type, String name, int length, boolean staticMethod)
            throws NoSuchMethodException {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == length
                        && Modifier.isStatic(method.getModifiers()) == staticMethod) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Uses the first method with this name and argument count whose parameters accept each
     * non-null argument after boxing; a null fits any parameter. Exceptions thrown by the target
     * come back wrapped by reflection.
     */
    private static Object invoke(Object target, String name, Object... args) throws Throwable {
        for (Class<?> current = target.getClass(); current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    Class<?>[] types = method.getParameterTypes();
                    boolean matches = true;
                    for (int index = 0; index < types.length; index++) {
                        if (args[index] != null && !wrap(types[index]).isInstance(args[index])) {
                            matches = false;
                            break;
                        }
                    }
                    if (matches) {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    }
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Reflection passes primitives boxed, so a primitive parameter is checked against its wrapper
     * class.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return type;
    }
}
