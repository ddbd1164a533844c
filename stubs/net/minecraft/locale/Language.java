// Stand-in for Minecraft (net.minecraft): the client's English texts, read from every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Language {
    private static Language instance;

    private final Map<String, String> texts;

    private Language(Map<String, String> texts) {
        this.texts = texts;
    }

    /** Loaded once, as the client loads its language with its resources. */
    public static synchronized Language getInstance() {
        // Always English, from every namespace; the game's follows the chosen language and packs.
        if (instance == null) {
            Map<String, String> texts = new HashMap<>();
            for (Map.Entry<ResourceLocation, JsonElement> file : ResourceManager.listJson("assets", "lang").entrySet()) {
                if (file.getKey().getPath().equals("en_us")) {
                    file.getValue().getAsJsonObject().entrySet().forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                }
            }
            instance = new Language(texts);
        }
        return instance;
    }

    /** The text of the key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return texts.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
