/*
 * Builds werewolf raid boss bar titles and faction labels without linking against game or
 * werewolves classes at compile time. trySetBossTitle checks the faction by identity and takes the
 * captureInfo object from the boss event. It then builds a gold translatable or literal title for
 * the wave and sets it through the first one-argument setName. Reflective failures are absorbed,
 * so callers only see a boolean or a string.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflective helpers for werewolf raid boss bar titles and faction labels.
 */
public final class WerewolfRaidUiSupport {
    private WerewolfRaidUiSupport() {}

    /**
     * Returns false when the faction is not the werewolf faction. Otherwise it returns true even
     * if no title was set, and the catch block keeps that answer by rechecking the faction
     * quietly.
     */
    public static boolean trySetBossTitle(Object bossEvent, Object captureFaction, int wave) {
        try {
            if (!isWerewolfFaction(captureFaction)) {
                return false;
            }
            Field captureInfoField = findField(bossEvent.getClass(), "captureInfo");
            captureInfoField.setAccessible(true);
            Object captureInfo = captureInfoField.get(bossEvent);
            if (captureInfo == null) {
                return true;
            }
            Method setName = null;
            for (Method method : captureInfo.getClass().getMethods()) {
                if (method.getName().equals("setName") && method.getParameterCount() == 1) {
                    setName = method;
                    break;
                }
            }
            if (setName == null) {
                return true;
            }
            // A wave of 0 or below means the raid is still preparing.
            String key = wave <= 0
                    ? "boss.vco_hunter_raids.werewolf_preparing"
                    : "boss.vco_hunter_raids.werewolf_wave";
            Object component = translated(key, wave);
            if (component != null) {
                setName.invoke(captureInfo, component);
            }
            return true;
        } catch (Throwable ignored) {
            return isWerewolfFactionQuiet(captureFaction);
        }
    }

    /**
     * Returns a fixed Russian label for the werewolf faction and the caller's fallback for
     * anything else, including when the werewolves API class cannot be found.
     */
    public static String factionLabel(Object faction, String fallback) {
        return isWerewolfFactionQuiet(faction) ? "Оборотни" : fallback;
    }

    /**
     * Takes the first static translatable overload that fits, in getMethods order. The (String,
     * array) form gets the wave as its only argument for the wave key and an empty array
     * otherwise, while the one-string form is used only for the preparing key.
     */
    private static Object translated(String key, int wave) throws Exception {
        Class<?> component = Class.forName("net.minecraft.network.chat.Component");
        Object result = null;
        for (Method method : component.getMethods()) {
            if (!method.getName().equals("translatable") || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && types[0] == String.class && types[1].isArray()) {
                Object[] args = key.endsWith("werewolf_wave") ? new Object[]{wave} : new Object[0];
                result = method.invoke(null, key, args);
                break;
            }
            if (types.length == 1 && types[0] == String.class && !key.endsWith("werewolf_wave")) {
                result = method.invoke(null, key);
                break;
            }
        }
        // With no usable overload the title falls back to literal text, e.g. wave 3 gives text
        // ending in "Волна 3/5".
        if (result == null) {
            Method literal = component.getMethod("literal", String.class);
            result = literal.invoke(null, wave <= 0 ? "Рейд оборотней · подготовка" : "Рейд оборотней · Волна " + wave + "/5");
        }
        return colorGold(result);
    }

    /**
     * Applies ChatFormatting.GOLD through the first one-argument withStyle that takes either the
     * constant itself or a one-element ChatFormatting array; otherwise it returns the component
     * unstyled.
     */
    private static Object colorGold(Object component) {
        if (component == null) {
            return null;
        }
        try {
            Class<?> formatting = Class.forName("net.minecraft.ChatFormatting");
            Object gold = Enum.valueOf(formatting.asSubclass(Enum.class), "GOLD");
            for (Method method : component.getClass().getMethods()) {
                if (!method.getName().equals("withStyle") || method.getParameterCount() != 1) {
                    continue;
                }
                Class<?> param = method.getParameterTypes()[0];
                if (param.isInstance(gold)) {
                    Object styled = method.invoke(component, gold);
                    return styled != null ? styled : component;
                }
                if (param.isArray() && param.getComponentType().isAssignableFrom(formatting)) {
                    Object array = Array.newInstance(formatting, 1);
                    Array.set(array, 0, gold);
                    Object styled = method.invoke(component, array);
                    return styled != null ? styled : component;
                }
            }
        } catch (Throwable ignored) {
            // Leave default chat colour if ChatFormatting / withStyle are unavailable.
        }
        return component;
    }

    /**
     * Compares by identity with the static WEREWOLF_FACTION field, and throws if the werewolves
     * API class cannot be found.
     */
    private static boolean isWerewolfFaction(Object faction) throws Exception {
        Class<?> wReference = Class.forName("de.teamlapen.werewolves.api.WReference");
        Object expected = wReference.getField("WEREWOLF_FACTION").get(null);
        return faction == expected;
    }

    private static boolean isWerewolfFactionQuiet(Object faction) {
        try {
            return isWerewolfFaction(faction);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, so a captureInfo field declared in
     * a parent class is still found.
     */
    private static Field findField(Class<?> owner, String name) throws NoSuchFieldException {
        Class<?> cursor = owner;
        while (cursor != null) {
            try {
                return cursor.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }
}
