/*
 * Recolors a raid boss-bar title by its text. Names containing one of two raid phrases pick a chat
 * formatting constant, which is loaded by reflection. The component's one-argument withStyle
 * method then receives that constant, either directly or wrapped in a one-element array. Any other
 * name, no usable withStyle, or any thrown error returns the input unchanged.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class BossTitleColor {
    private BossTitleColor() {
    }

    public static Object apply(Object component, String name) {
        if (component == null || name == null) {
            return component;
        }
        try {
            final String constantName;
            // The first phrase is checked first, so a name containing both phrases gets the first
            // color.
            if (name.contains("Охотничий рейд")) {
                constantName = "BLUE";
            } else if (name.contains("Вампирский рейд")) {
                constantName = "LIGHT_PURPLE";
            } else {
                return component;
            }
            final Class<?> formattingClass = Class.forName("net.minecraft.ChatFormatting");
            final Enum<?> color = Enum.valueOf(formattingClass.asSubclass(Enum.class), constantName);
            // getMethods has no set order, so if several withStyle overloads fit, whichever comes
            // first is used.
            for (Method method : component.getClass().getMethods()) {
                if (!method.getName().equals("withStyle") || method.getParameterCount() != 1) {
                    continue;
                }
                final Class<?> parameterType = method.getParameterTypes()[0];
                if (parameterType.isInstance(color)) {
                    final Object styled = method.invoke(component, color);
                    // A null result from withStyle falls back to the unstyled component.
                    return styled != null ? styled : component;
                }
                // This covers a varargs-style withStyle. The array is created with the formatting
                // class as its element type so that invoke accepts it.
                if (parameterType.isArray() && parameterType.getComponentType().isAssignableFrom(formattingClass)) {
                    final Object array = Array.newInstance(formattingClass, 1);
                    Array.set(array, 0, color);
                    final Object styled = method.invoke(component, array);
                    return styled != null ? styled : component;
                }
            }
        } catch (Throwable ignored) {
            return component;
        }
        return component;
    }
}
