// Stand-in for Minecraft (net.minecraft): a kind of build the generator places: the biomes it may be in, its step, and where in a chunk it would start.
package net.minecraft.world.level.levelgen.structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    /** A structure by its "type", a registered structure type whose codec reads the rest of the map. */
    @SuppressWarnings("unchecked")
    public static final Codec<Structure> DIRECT_CODEC = input -> {
        Map<String, ?> map = (Map<String, ?>) input;
        StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.get(ResourceLocation.parse(String.valueOf(map.get("type"))));
        // An unknown type throws here, whereas Minecraft's codec returns an error result.
        if (type == null) {
            throw new IllegalArgumentException("Unknown structure type: " + map.get("type"));
        }
        return type.codec().decode(map);
    };

    protected final StructureSettings settings;

    protected Structure(StructureSettings settings) {
        this.settings = settings;
    }

    /** The settings field of a structure's codec. */
    public static <S extends Structure> RecordCodecBuilder<S, StructureSettings> settingsCodec(RecordCodecBuilder.Instance<S> instance) {
        return StructureSettings.CODEC.forGetter(structure -> structure.settings);
    }

    public HolderSet<Biome> biomes() {
        return settings.biomes();
    }

    public GenerationStep.Decoration step() {
        return settings.step();
    }

    /** Where in the context's chunk the structure would start, with how to build its pieces; empty when it does not fit there. */
    protected abstract Optional<GenerationStub> findGenerationPoint(GenerationContext context);

    public abstract StructureType<?> type();

    /** The structure as started from the chunk: its pieces, when it found a point whose biome it accepts. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
            StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, int references, LevelHeightAccessor heightAccessor,
            Predicate<Holder<Biome>> validBiome) {
        GenerationContext context = new GenerationContext(registryAccess, chunkGenerator, biomeSource, randomState, structureTemplateManager, seed, chunkPos, heightAccessor, validBiome);
        Optional<GenerationStub> stub = findGenerationPoint(context);
        if (stub.isPresent()) {
            BlockPos pos = stub.get().position();
            if (validBiome.test(biomeSource.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2))) {
                StructurePiecesBuilder builder = stub.get().getPiecesBuilder();
                if (!builder.isEmpty()) {
                    return new StructureStart(this, chunkPos, references, builder.build());
                }
            }
        }
        return StructureStart.INVALID_START;
    }

    /**
     * The biomes a structure may be in and the step it generates in: {"biomes": "ns:path" or a list of them,
     * "step": "surface_structures"}; the step may be left out.
     */
    public record StructureSettings(HolderSet<Biome> biomes, GenerationStep.Decoration step) {
        public static final MapCodec<StructureSettings> CODEC = input -> {
            Object biomes = input.get("biomes");
            List<Holder<Biome>> holders = new ArrayList<>();
            for (Object id : biomes instanceof List<?> list ? list : List.of(String.valueOf(biomes))) {
                // Biome tags are rejected here, though Minecraft's codec accepts them.
                if (String.valueOf(id).startsWith("#")) {
                    throw new IllegalArgumentException("Biome tags are not known here: " + id);
                }
                // Each id gets a new, empty biome rather than a registry entry, so an unknown id
                // is not caught here as it is in Minecraft.
                holders.add(new Holder.Reference<>(ResourceKey.create(Registries.BIOME, ResourceLocation.parse(String.valueOf(id))), new Biome()));
            }
            Object step = input.get("step");
            return new StructureSettings(new HolderSet.Direct<>(holders),
                    step == null ? GenerationStep.Decoration.SURFACE_STRUCTURES : GenerationStep.Decoration.valueOf(String.valueOf(step).toUpperCase(Locale.ROOT)));
        };
    }

    public record GenerationContext(RegistryAccess registryAccess, ChunkGenerator chunkGenerator, BiomeSource biomeSource, RandomState randomState,
            StructureTemplateManager structureTemplateManager, long seed, ChunkPos chunkPos, LevelHeightAccessor heightAccessor,
            Predicate<Holder<Biome>> validBiome) {
    }

    /** Where a structure starts and how its pieces are built. */
    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
        public StructurePiecesBuilder getPiecesBuilder() {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            generator.accept(builder);
            return builder;
        }
    }
}
