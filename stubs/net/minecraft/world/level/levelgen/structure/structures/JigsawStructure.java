// Stand-in for Minecraft (net.minecraft): a structure that starts with a piece from a template pool; the templates here have no jigsaw connections, so the start piece is all of it.
package net.minecraft.world.level.levelgen.structure.structures;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public class JigsawStructure extends Structure {
    /** The settings, "start_pool", "size", "start_height" ({"absolute": y}), and optional "use_expansion_hack" and "project_start_to_heightmap". */
    public static final MapCodec<JigsawStructure> CODEC = input -> new JigsawStructure(
            StructureSettings.CODEC.decode(input),
            StructureTemplatePool.CODEC.decode(input.get("start_pool")),
            ((Number) input.get("size")).intValue(),
            ConstantHeight.of(VerticalAnchor.absolute(((Number) ((Map<?, ?>) input.get("start_height")).get("absolute")).intValue())),
            Boolean.TRUE.equals(input.get("use_expansion_hack")),
            input.get("project_start_to_heightmap") == null ? null : Heightmap.Types.valueOf(String.valueOf(input.get("project_start_to_heightmap")).toUpperCase(Locale.ROOT)));

    private final Holder<StructureTemplatePool> startPool;
    private final HeightProvider startHeight;
    private final Heightmap.Types projectStartToHeightmap;

    /**
     * maxDepth and useExpansionHack are dropped; the game adds further pieces through jigsaw
     * connections up to that depth.
     */
    public JigsawStructure(StructureSettings settings, Holder<StructureTemplatePool> startPool, int maxDepth, HeightProvider startHeight,
            boolean useExpansionHack, Heightmap.Types projectStartToHeightmap) {
        super(settings);
        this.startPool = startPool;
        this.startHeight = startHeight;
        this.projectStartToHeightmap = projectStartToHeightmap;
    }

    /**
     * A start piece picked from the pool with a random rotation, at the chunk's corner, at the start height (raised by
     * the generated surface there when projected to a height map).
     */
    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // The game takes the pick and the rotation from the context's random rather than seeding
        // its own.
        RandomSource random = RandomSource.create(context.seed() ^ (context.chunkPos().x * 341873128712L + context.chunkPos().z * 132897987541L));
        StructurePoolElement element = startPool.value().getRandomTemplate(random);
        if (element == null) {
            return Optional.empty();
        }
        Rotation rotation = Rotation.values()[random.nextInt(Rotation.values().length)];
        int x = context.chunkPos().getMinBlockX();
        int z = context.chunkPos().getMinBlockZ();
        int y = startHeight.sample(random, context.heightAccessor());
        if (projectStartToHeightmap != null) {
            // The game reads the surface at the centre of the start piece's box rather than at the
            // chunk corner, and uses that centre as the stub's position.
            y += context.chunkGenerator().getBaseHeight(x, z, projectStartToHeightmap, context.heightAccessor(), context.randomState());
        }
        BlockPos position = new BlockPos(x, y, z);
        BoundingBox box = element.getBoundingBox(context.structureTemplateManager(), position, rotation);
        return Optional.of(new GenerationStub(position, builder -> builder.addPiece(new PoolElementStructurePiece(element, position, rotation, box))));
    }

    @Override
    public StructureType<?> type() {
        return StructureType.JIGSAW;
    }
}
