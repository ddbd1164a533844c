// Stand-in for Minecraft (net.minecraft): the templates known by id, read from the class path's data/<namespace>/structure/<path>.nbt.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Vec3i;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new LinkedHashMap<>();

    /** The template of that id, read from its file on first use; an id with no file gets a new empty one, kept from then on. */
    public StructureTemplate getOrCreate(ResourceLocation id) {
        return templates.computeIfAbsent(id, key -> {
            StructureTemplate template = new StructureTemplate(new Vec3i(0, 0, 0));
            try (InputStream stream = StructureTemplateManager.class.getResourceAsStream("/data/" + key.getNamespace() + "/structure/" + key.getPath() + ".nbt")) {
                if (stream != null) {
                    template.load(NbtIo.readCompressed(stream));
                }
            } catch (IOException exception) {
                throw new UncheckedIOException("Cannot read the template " + key, exception);
            }
            return template;
        });
    }

    /** Makes the template known under the id, as loading it from a data pack would. */
    public void add(ResourceLocation id, StructureTemplate template) {
        templates.put(id, template);
    }
}
