/*
 * Maps fixed Russian raid status strings to translatable chat components and keeps any other text
 * as a literal component. Exact strings are checked first, then the chat-wave and boss-bar-wave
 * patterns. Component is reached only by reflection, and null is returned if even a literal cannot
 * be built.
 */
package co.ralsaren.hunterraids;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts legacy Russian raid status strings to translatable chat components reflectively.
 */
public final class VcoLocalization {
    private VcoLocalization() {}

    public static Object componentFromLegacy(String legacy) {
        try {
            if ("§6[VCO] Набег начался. Первая волна приближается...".equals(legacy)) {
                return translatable("message.vco_hunter_raids.raid_started");
            }
            if ("Охотничий рейд • подготовка".equals(legacy)) {
                return translatable("boss.vco_hunter_raids.hunter_preparing");
            }
            if ("Вампирский рейд • подготовка".equals(legacy)) {
                return translatable("boss.vco_hunter_raids.vampire_preparing");
            }
            Matcher waveChat = WAVE_MSG.matcher(legacy);
            if (waveChat.matches()) {
                // The pattern admits only three faction words, so anything other than the first
                // two is the vampire word.
                String key = waveChat.group(1).equals("Охотники")
                        ? "message.vco_hunter_raids.hunter_wave"
                        : waveChat.group(1).equals("Оборотни")
                        ? "message.vco_hunter_raids.werewolf_wave"
                        : "message.vco_hunter_raids.vampire_wave";
                // Both numbers become format arguments, e.g. wave 2 with count 14 gives the wave
                // key with arguments 2 and 14; a count too large for int throws and ends in the
                // literal fallback.
                return translatable(key, Integer.parseInt(waveChat.group(2)), Integer.parseInt(waveChat.group(3)));
            }
            Matcher bossWave = BOSS_WAVE.matcher(legacy);
            if (bossWave.matches()) {
                String key = bossWave.group(1).equals("Охотничий рейд")
                        ? "boss.vco_hunter_raids.hunter_wave"
                        : "boss.vco_hunter_raids.vampire_wave";
                return translatable(key, Integer.parseInt(bossWave.group(2)));
            }
            return literal(legacy);
        } catch (Throwable ignored) {
            try {
                return literal(legacy);
            } catch (Throwable second) {
                return null;
            }
        }
    }

    /**
     * Uses the first public method named translatable with two parameters, passing the argument
     * array as its second parameter, and falls back to the key as literal text if there is none.
     */
    private static Object translatable(String key, Object... args) throws Exception {
        Class<?> component = Class.forName("net.minecraft.network.chat.Component");
        for (Method method : component.getMethods()) {
            if (method.getName().equals("translatable") && method.getParameterCount() == 2) {
                return method.invoke(null, key, args);
            }
        }
        return literal(key);
    }

    private static Object literal(String text) throws Exception {
        Class<?> component = Class.forName("net.minecraft.network.chat.Component");
        return component.getMethod("literal", String.class).invoke(null, text);
    }

    private static final Pattern WAVE_MSG = Pattern.compile(
            "§6\\[VCO\\] (Охотники|Вампиры|Оборотни) — волна (\\d+)/5 \\((\\d+)\\)");
    private static final Pattern BOSS_WAVE = Pattern.compile(
            "(Охотничий рейд|Вампирский рейд) • Волна (\\d+)/5");
}
