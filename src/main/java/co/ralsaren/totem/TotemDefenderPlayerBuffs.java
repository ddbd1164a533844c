/*
 * Forwards defender buffs for an attacker to VcoPatchHooks by reflection.
 */
package co.ralsaren.totem;

import co.ralsaren.patch.DefenderBuffHooks;

import java.lang.reflect.Method;
import java.util.List;

public final class TotemDefenderPlayerBuffs {
    private TotemDefenderPlayerBuffs() {}

    /**
     * The method is looked up by name on each call, and any exception or error from the lookup or
     * the call is swallowed, so apply never throws.
     */
    public static void apply(Object attacker) {
        try {
            Class<?> clazz = Class.forName("co.ralsaren.patch.VcoPatchHooks");
            Method method = clazz.getDeclaredMethod("applyDefenderPlayerBuffs", Object.class);
            method.setAccessible(true);
            method.invoke(null, attacker);
        } catch (Throwable ignored) {
        }
    }

    private static void applySelected(Object attacker, List<?> guards, int selected) {
        DefenderBuffHooks.apply(attacker, guards, selected);
    }
}
