// Stand-in for Minecraft (net.minecraft): the advancements the server has loaded, by id.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonElement;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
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

    /** Loads the data packs' advancement files: each one's criteria by name. */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        files.forEach((id, json) -> add(new AdvancementHolder(id, new Advancement(json.getAsJsonObject().getAsJsonObject("criteria").keySet()))));
    }

    /** Loads the advancement, replacing one of the same id. */
    public void add(AdvancementHolder advancement) {
        advancements.put(advancement.id(), advancement);
    }
}
