/*
 * Structure type that lets a depth-1 jigsaw structure lay out pieces from a configured start pool,
 * then keeps a layout only if the ground under it passes a terrain survey. A candidate chunk is
 * tried first, then eight chunks two away. Each try asks the jigsaw for a layout, surveys its
 * bounding box, and, for fortress sites, checks the height at a gate point. It then shifts every
 * piece vertically to a height taken from the survey and rejects the spot if the site separation
 * check reports it occupied. The fortress flag widens the allowed height spread, adds the gate
 * check and sinks the site relative to the highest sample instead of the lowest.
 */
package co.ralsaren.sites;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.heightproviders.ConstantHeight;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class TerrainSiteStructure extends Structure {
    /**
     * Besides the common structure settings, the codec requires a start pool and a fortress flag;
     * neither field has a default.
     */
    public static final MapCodec<TerrainSiteStructure> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            settingsCodec(instance),
            StructureTemplatePool.CODEC.fieldOf("start_pool").forGetter(structure -> structure.pool),
            Codec.BOOL.fieldOf("fortress").forGetter(structure -> structure.fortress)
    ).apply(instance, TerrainSiteStructure::new));
    public static final StructureType<TerrainSiteStructure> TYPE = () -> CODEC;

    final Holder<StructureTemplatePool> pool;
    final boolean fortress;
    /**
     * Used only to produce piece layouts and horizontal placement, with max depth 1. Its vertical
     * placement is overridden in tryPosition, which shifts all pieces by one offset.
     */
    final JigsawStructure delegate;

    public TerrainSiteStructure(StructureSettings settings, Holder<StructureTemplatePool> pool, boolean fortress) {
        super(settings);
        this.pool = pool;
        this.fortress = fortress;
        this.delegate = new JigsawStructure(
                settings,
                pool,
                1,
                ConstantHeight.of(VerticalAnchor.absolute(0)),
                false,
                Heightmap.Types.WORLD_SURFACE_WG
        );
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        event.register(Registries.STRUCTURE_TYPE, helper ->
                helper.register(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "terrain_site"), TYPE));
    }

    @Override
    public StructureType<?> type() {
        return TYPE;
    }

    /**
     * Min and max are the highest and lowest surface heights seen up to the point of rejection or
     * completion. Samples counts the columns read, and reason is a short label for the outcome.
     */
    public record Survey(boolean accepted, int min, int max, int samples, String reason) {
    }

    /** Samples the terrain under the box on a 4-block grid and rejects steep, wet or unsupported ground. */
    public static Survey survey(GenerationContext context, BoundingBox box, int maxSpread) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        int samples = 0;
        ChunkGenerator generator = context.chunkGenerator();
        LevelHeightAccessor heightAccessor = context.heightAccessor();
        RandomState random = context.randomState();
        // Sorted sets keep each column coordinate once and in order, so the far edge and centre
        // added after the 4-block grid do not repeat and lower() finds the neighbouring column.
        // For x 10..25 this gives 10, 14, 17, 18, 22, 25.
        TreeSet<Integer> columnsX = new TreeSet<>();
        TreeSet<Integer> columnsZ = new TreeSet<>();
        for (int x = box.minX(); x <= box.maxX(); x += 4) {
            columnsX.add(x);
        }
        for (int z = box.minZ(); z <= box.maxZ(); z += 4) {
            columnsZ.add(z);
        }
        columnsX.add(box.maxX());
        columnsZ.add(box.maxZ());
        columnsX.add((box.minX() + box.maxX()) / 2);
        columnsZ.add((box.minZ() + box.maxZ()) / 2);
        HashMap<Long, Integer> heights = new HashMap<>();
        for (int x : columnsX) {
            for (int z : columnsZ) {
                int y = generator.getBaseHeight(x, z, Heightmap.Types.WORLD_SURFACE_WG, heightAccessor, random);
                samples++;
                min = Math.min(min, y);
                max = Math.max(max, y);
                // Rejects as soon as the running spread exceeds the limit, so min and max in a
                // rejected survey cover only the columns read so far.
                if (max - min > maxSpread) {
                    return new Survey(false, min, max, samples, "height spread");
                }
                NoiseColumn column = generator.getBaseColumn(x, z, heightAccessor, random);
                // With y being the first free block above the surface, y - 1 is the top terrain
                // block and y - 2 the block under it. Fluid in either, or ice on top, rejects the
                // site.
                BlockState surface = column.getBlock(y - 1);
                if (!surface.getFluidState().isEmpty() || !column.getBlock(y - 2).getFluidState().isEmpty() || surface.is(Blocks.ICE)) {
                    return new Survey(false, min, max, samples, "water/ice");
                }
                if (!surface.isSolid()) {
                    return new Survey(false, min, max, samples, "unsupported surface");
                }
                // Packs x and z into a long key with y fixed at 0 so the second pass can look up
                // each column's height.
                heights.put(BlockPos.asLong(x, 0, z), y);
            }
        }
        // Compares each column with the previous column along x and along z. The allowed step is
        // half their distance, but at least 1. Columns 4 apart may differ by 2; columns 17 and 18
        // may differ by 1.
        for (int x : columnsX) {
            for (int z : columnsZ) {
                int y = heights.get(BlockPos.asLong(x, 0, z));
                Integer previousX = columnsX.lower(x);
                Integer previousZ = columnsZ.lower(z);
                // && binds tighter than ||, so the x-neighbour and z-neighbour tests are separate
                // and either one alone rejects.
                if (previousX != null
                        && Math.abs(y - heights.get(BlockPos.asLong(previousX, 0, z))) > Math.max(1, (x - previousX) / 2)
                        || previousZ != null
                        && Math.abs(y - heights.get(BlockPos.asLong(x, 0, previousZ))) > Math.max(1, (z - previousZ) / 2)) {
                    return new Survey(false, min, max, samples, "abrupt slope");
                }
            }
        }
        return new Survey(true, min, max, samples, "accepted");
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Try the chunk itself first, then nearby chunks two apart
        for (int[] offset : new int[][]{{0, 0}, {2, 0}, {-2, 0}, {0, 2}, {0, -2}, {2, 2}, {-2, 2}, {2, -2}, {-2, -2}}) {
            Optional<GenerationStub> stub = this.tryPosition(new GenerationContext(
                    context.registryAccess(), context.chunkGenerator(), context.biomeSource(), context.randomState(),
                    context.structureTemplateManager(), context.seed(),
                    new ChunkPos(context.chunkPos().x + offset[0], context.chunkPos().z + offset[1]),
                    context.heightAccessor(), context.validBiome()
            ), context);
            if (stub.isPresent()) {
                return stub;
            }
        }
        return Optional.empty();
    }

    private Optional<GenerationStub> tryPosition(GenerationContext context, GenerationContext originalContext) {
        Optional<GenerationStub> maybeStub = delegate.findGenerationPoint(context);
        if (maybeStub.isEmpty()) {
            return Optional.empty();
        }
        GenerationStub stub = maybeStub.get();
        StructurePiecesBuilder builder = stub.getPiecesBuilder();
        // A stub whose builder holds no pieces has nothing to survey or place.
        if (builder.isEmpty()) {
            return Optional.empty();
        }
        BoundingBox box = builder.getBoundingBox();
        // Fortress sites tolerate a 6-block height spread across the box; other sites tolerate 4.
        Survey survey = survey(context, box, fortress ? 6 : 4);
        if (!survey.accepted()) {
            return Optional.empty();
        }
        if (fortress) {
            // The gate point is template-local (24, 0, 0) on the start piece. It is rotated with
            // that piece and offset by its position. If the surface there lies more than 2 below
            // the survey maximum, the site is dropped; for example, max 70 with gate 67 fails.
            StructurePiece start = builder.build().pieces().getFirst();
            if (start instanceof PoolElementStructurePiece piece) {
                StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(piece.getRotation());
                BlockPos gate = StructureTemplate.calculateRelativePosition(settings, new BlockPos(24, 0, 0))
                        .offset(piece.getPosition());
                int gateY = context.chunkGenerator().getBaseHeight(
                        gate.getX(), gate.getZ(), Heightmap.Types.WORLD_SURFACE_WG, context.heightAccessor(), context.randomState());
                if (survey.max() - gateY > 2) {
                    return Optional.empty();
                }
            }
        }
        // Fortress boxes sit 3 below the highest sample; others sit 1 below the lowest. For
        // example, min 64 and box minY 70 give target 63 and offset -7.
        int targetY = fortress ? survey.max() - 3 : survey.min() - 1;
        int offset = targetY - box.minY();
        builder.offsetPiecesVertically(offset);
        // Checked with the shifted box and the original context, so spacing is judged against the
        // final footprint from the chunk being generated.
        if (SiteSeparation.occupied(originalContext, builder.getBoundingBox(), this)) {
            return Optional.empty();
        }
        // The stub position moves by the same offset as the pieces, so both stay aligned, and the
        // pieces are added from the shifted builder.
        return Optional.of(new GenerationStub(stub.position().above(offset), pieces -> {
            for (StructurePiece piece : builder.build().pieces()) {
                pieces.addPiece(piece);
            }
        }));
    }
}
