// Stand-in for Minecraft (net.minecraft): structures that share one placement, with their weights.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public record StructureSet(List<StructureSelectionEntry> structures, StructurePlacement placement) {
    /** {"structures": [{"structure": a structure's id, "weight": n}, ...], "placement": a random spread placement}. */
    public static final Codec<StructureSet> DIRECT_CODEC = input -> {
        Map<?, ?> map = (Map<?, ?>) input;
        Codec<Holder<Structure>> structure = RegistryDataLoader.holder(Registries.STRUCTURE, Structure.DIRECT_CODEC);
        // Weights are taken as given here; the game's codec rejects any weight below one.
        List<StructureSelectionEntry> structures = ((List<?>) map.get("structures")).stream().map(entry -> (Map<?, ?>) entry)
                .map(entry -> new StructureSelectionEntry(structure.decode(entry.get("structure")), ((Number) entry.get("weight")).intValue())).toList();
        return new StructureSet(structures, StructurePlacement.CODEC.decode(map.get("placement")));
    };

    public record StructureSelectionEntry(Holder<Structure> structure, int weight) {
    }
}
