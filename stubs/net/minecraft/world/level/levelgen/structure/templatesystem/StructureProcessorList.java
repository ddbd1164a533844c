// Stand-in for Minecraft (net.minecraft): the processors a template pool element places its template through.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record StructureProcessorList(List<StructureProcessor> list) {
    /** {"processors": [{"processor_type": "ns:path", ...its own fields}, ...]}, each read by its registered type's codec. */
    @SuppressWarnings("unchecked")
    public static final Codec<StructureProcessorList> DIRECT_CODEC = input -> {
        List<StructureProcessor> processors = new ArrayList<>();
        for (Object entry : (List<?>) ((Map<?, ?>) input).get("processors")) {
            Map<String, ?> fields = (Map<String, ?>) entry;
            ResourceLocation type = ResourceLocation.parse(String.valueOf(fields.get("processor_type")));
            StructureProcessorType<?> processorType = BuiltInRegistries.STRUCTURE_PROCESSOR.get(type);
            if (processorType == null) {
                throw new IllegalArgumentException("Unknown processor type: " + type);
            }
            processors.add(processorType.codec().decode(fields));
        }
        return new StructureProcessorList(processors);
    };
}
