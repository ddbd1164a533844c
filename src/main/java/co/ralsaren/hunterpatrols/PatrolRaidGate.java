/*
 * Reports, through reflection only, whether an entity stands near a Vampirism totem with a
 * capturing faction during a bad-omen raid. The entity must return a ServerLevel from level() and
 * a position from blockPosition(); these go to the first public static three-argument
 * TotemHelper.getTotemNearPos found, and the totem in the returned Optional must have a non-null
 * capturing faction and answer Boolean.TRUE from isRaidTriggeredByBadOmen. Every missing class,
 * method or value and every thrown error yields false, so a failure reads as no raid.
 */
package co.ralsaren.hunterpatrols;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Optional;

public final class PatrolRaidGate {
    private PatrolRaidGate() {
    }

    public static boolean isRaidActivePlayer(Object entityObject) {
        if (entityObject == null) {
            return false;
        }
        try {
            Object level = callNoArg(entityObject, "level");
            if (level == null || !isInstance("net.minecraft.server.level.ServerLevel", level)) {
                return false;
            }

            Object pos = callNoArg(entityObject, "blockPosition");
            if (pos == null) {
                return false;
            }

            Class<?> helper = Class.forName("de.teamlapen.vampirism.util.TotemHelper");
            Method getTotemNearPos = null;
            for (Method method : helper.getMethods()) {
                if (Modifier.isStatic(method.getModifiers())
                        && method.getName().equals("getTotemNearPos")
                        && method.getParameterCount() == 3) {
                    getTotemNearPos = method;
                    break;
                }
            }
            if (getTotemNearPos == null) {
                return false;
            }

            Object totemResult = getTotemNearPos.invoke(null, level, pos, Boolean.TRUE);
            if (!(totemResult instanceof Optional<?> optional) || optional.isEmpty()) {
                return false;
            }

            Object totem = optional.get();
            Object capturingFaction = callNoArg(totem, "getCapturingFaction");
            if (capturingFaction == null) {
                return false;
            }

            Object fromOmen = callNoArg(totem, "isRaidTriggeredByBadOmen");
            return Boolean.TRUE.equals(fromOmen);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isInstance(String className, Object value) {
        try {
            return Class.forName(className).isInstance(value);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Uses getMethod, so only public methods, inherited ones included, can be reached by name.
     */
    private static Object callNoArg(Object target, String methodName) throws Exception {
        Method method = target.getClass().getMethod(methodName);
        method.setAccessible(true);
        return method.invoke(target);
    }
}
