// Stand-in for Minecraft (net.minecraft): a weighted list of templates a jigsaw structure picks from.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.util.RandomSource;

public class StructureTemplatePool {
    /**
     * A pool: {"elements": [{"element": {"element_type": "minecraft:single_pool_element", "location": "ns:path",
     * "processors": a processor list's id or one written in place}, "weight": n}, ...]}.
     */
    public static final Codec<StructureTemplatePool> DIRECT_CODEC = input -> {
        // No "fallback" pool is read; Minecraft requires one.
        if (!(input instanceof Map<?, ?> map) || !(map.get("elements") instanceof List<?> elements)) {
            throw new IllegalArgumentException("Not a template pool: " + input);
        }
        List<StructurePoolElement> templates = new ArrayList<>();
        for (Object entry : elements) {
            Map<?, ?> weighted = (Map<?, ?>) entry;
            StructurePoolElement element = StructurePoolElement.CODEC.decode(weighted.get("element"));
            // Minecraft takes weights of 1 to 150 only; none is checked here.
            int weight = ((Number) weighted.get("weight")).intValue();
            for (int i = 0; i < weight; i++) {
                templates.add(element);
            }
        }
        return new StructureTemplatePool(templates);
    };
    /** A pool by its id in the data pack, or written in place. */
    public static final Codec<Holder<StructureTemplatePool>> CODEC = RegistryDataLoader.holder(Registries.TEMPLATE_POOL, DIRECT_CODEC);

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
