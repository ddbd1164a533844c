// Stand-in for Minecraft (net.minecraft): a weighted list of templates a jigsaw structure picks from.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    /**
     * A pool written in place: {"elements": [{"element": {"location": "ns:path"}, "weight": n}, ...]}. A pool named by
     * id needs the data-pack registries, which codecs here are not given.
     */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = input -> {
        if (!(input instanceof Map<?, ?> map) || !(map.get("elements") instanceof List<?> elements)) {
            throw new IllegalArgumentException("Not a template pool written in place: " + input);
        }
        List<StructurePoolElement> templates = new ArrayList<>();
        for (Object entry : elements) {
            Map<?, ?> weighted = (Map<?, ?>) entry;
            StructurePoolElement element = new StructurePoolElement(ResourceLocation.parse((String) ((Map<?, ?>) weighted.get("element")).get("location")));
            int weight = ((Number) weighted.get("weight")).intValue();
            for (int i = 0; i < weight; i++) {
                templates.add(element);
            }
        }
        return Holder.direct(new StructureTemplatePool(templates));
    };

    /** Each element as many times as its weight. */
    private final List<StructurePoolElement> templates;

    public StructureTemplatePool(List<StructurePoolElement> templates) {
        this.templates = List.copyOf(templates);
    }

    /** An element picked by weight, or null from an empty pool. */
    public StructurePoolElement getRandomTemplate(RandomSource random) {
        return templates.isEmpty() ? null : templates.get(random.nextInt(templates.size()));
    }
}
