/*
 * Finds methods by name and by the runtime types of the arguments, invokes them, and reads public
 * static fields; the other classes reach game objects through these helpers. call and staticCall
 * throw when no method matches, while callQuiet turns any failure into null.
 */
package co.ralsaren.items;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class Reflect {
    private Reflect() {
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        // A null target yields null rather than an exception, so a chain of calls on a missing
        // object quietly ends in null.
        if (target == null) return null;
        final Method method = find(target.getClass(), name, args);
        if (method == null) throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        // Needed because find can return a private declared method.
        method.setAccessible(true);
        return method.invoke(target, args);
    }

    static Object callQuiet(Object target, String name, Object... args) {
        try {
            return call(target, name, args);
        } catch (Throwable ignored) {
            return null;
        }
    }

    static Object staticCall(String className, String name, Object... args) throws Exception {
        final Class<?> type = Class.forName(className);
        final Method method = find(type, name, args);
        if (method == null) throw new NoSuchMethodException(className + "." + name);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    /**
     * Searches the declared methods of the class and its superclasses first, which includes
     * private ones. It then searches public methods, which adds interface methods. The first
     * method matching the name, argument count and compatible() wins, so overloads are resolved by
     * search order, not by how specific they are.
     */
    static Method find(Class<?> type, String name, Object... args) {
        for (Class<?> current = type; current != null; current = current.getSuperclass())
            for (Method method : current.getDeclaredMethods())
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                        && compatible(method.getParameterTypes(), args))
                    return method;
        for (Method method : type.getMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && compatible(method.getParameterTypes(), args))
                return method;
        return null;
    }

    /**
     * A null argument fits any reference parameter but no primitive one. A primitive parameter
     * needs its exact wrapper class, so an Integer passed to a long parameter fails. A reference
     * parameter accepts subclasses.
     */
    static boolean compatible(Class<?>[] parameters, Object[] args) {
        for (int i = 0; i < parameters.length; i++) {
            if (args[i] == null) {
                if (parameters[i].isPrimitive()) return false;
            } else {
                Class<?> actual = args[i].getClass();
                if (parameters[i].isPrimitive()) {
                    Class<?> boxed = switch (parameters[i].getName()) {
                        case "boolean" -> Boolean.class;
                        case "int" -> Integer.class;
                        case "long" -> Long.class;
                        case "double" -> Double.class;
                        case "float" -> Float.class;
                        case "short" -> Short.class;
                        case "byte" -> Byte.class;
                        case "char" -> Character.class;
                        default -> null;
                    };
                    if (boxed != actual) return false;
                } else if (!parameters[i].isAssignableFrom(actual)) return false;
            }
        }
        return true;
    }

    static Object field(String className, String name) throws Exception {
        final Field field = Class.forName(className).getField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Returns the UUID string when getUUID works. Otherwise it returns the identity hash code,
     * which only matches for the very same object.
     */
    static String uuid(Object player) {
        Object value = callQuiet(player, "getUUID");
        return value == null ? String.valueOf(System.identityHashCode(player)) : value.toString();
    }
}
