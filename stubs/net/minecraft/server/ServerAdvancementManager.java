// Stand-in for Minecraft (net.minecraft): the advancements the server has loaded, by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, AdvancementHolder> advancements = new LinkedHashMap<>();

    /** The advancement of that id, or null when none is loaded. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return advancements.values();
    }

    /** Loads the data packs' advancement files: each one's criteria by name, and its display. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        // Only criteria names and the display are read here; the game also reads the parent,
        // requirements, rewards and each criterion's trigger.
        files.forEach((id, json) -> add(new AdvancementHolder(id, new Advancement(json.getAsJsonObject().getAsJsonObject("criteria").keySet(),
                Optional.ofNullable(json.getAsJsonObject().getAsJsonObject("display")).map(ServerAdvancementManager::display)))));
    }

    /** The title (a text or a translation key), the frame (a task by default) and the chat announcement (on by default). */
    private static DisplayInfo display(JsonObject display) {
        JsonElement title = display.get("title");
        Component text = title.isJsonObject() && title.getAsJsonObject().has("translate")
                ? Component.translatable(title.getAsJsonObject().get("translate").getAsString())
                : Component.literal(title.isJsonObject() ? title.getAsJsonObject().get("text").getAsString() : title.getAsString());
        AdvancementType type = display.has("frame") ? AdvancementType.valueOf(display.get("frame").getAsString().toUpperCase(Locale.ROOT)) : AdvancementType.TASK;
        return new DisplayInfo(text, type, !display.has("announce_to_chat") || display.get("announce_to_chat").getAsBoolean());
    }

    /** Loads the advancement, replacing one of the same id. */
    public void add(AdvancementHolder advancement) {
        advancements.put(advancement.id(), advancement);
    }
}
