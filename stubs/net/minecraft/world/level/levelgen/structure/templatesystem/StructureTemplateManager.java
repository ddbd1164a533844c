// Stand-in for Minecraft (net.minecraft): the templates known by id.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new LinkedHashMap<>();

    /** The template of that id; an unknown id gets a new empty one, kept from then on. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, key -> new StructureTemplate(new Vec3i(0, 0, 0)));
    }

    /** Makes the template known under the id, as loading it from a data pack would. */
    public void add(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }
}
