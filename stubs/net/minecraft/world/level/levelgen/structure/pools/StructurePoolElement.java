// Stand-in for Minecraft (net.minecraft): one template a pool can pick, by its id, with the processors it is placed through.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class StructurePoolElement {
    /** {"element_type": "minecraft:single_pool_element", "location": "ns:path", "processors": ...}; without processors, none. */
    public static final Codec<StructurePoolElement> CODEC = input -> {
        Map<?, ?> map = (Map<?, ?>) input;
        if (!"minecraft:single_pool_element".equals(map.get("element_type"))) {
            throw new IllegalArgumentException("Only single pool elements are known here: " + map.get("element_type"));
        }
        // The game's single element requires both "processors" and a "projection"; this stub
        // ignores projection and treats missing processors as an empty list.
        return new StructurePoolElement(ResourceLocation.parse((String) map.get("location")), map.get("processors") == null
                ? Holder.direct(new StructureProcessorList(List.of()))
                : RegistryDataLoader.holder(Registries.PROCESSOR_LIST, StructureProcessorList.DIRECT_CODEC).decode(map.get("processors")));
    };

    private final ResourceLocation template;
    private final Holder<StructureProcessorList> processors;

    public StructurePoolElement(ResourceLocation template, Holder<StructureProcessorList> processors) {
        this.template = template;
        this.processors = processors;
    }

    /** The box the template fills when its origin is at the position, turned by the rotation. */
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation) {
        Vec3i size = templates.getOrCreate(template).getSize();
        BlockPos far = StructureTemplate.transform(new BlockPos(Math.max(size.getX() - 1, 0), Math.max(size.getY() - 1, 0), Math.max(size.getZ() - 1, 0)), rotation);
        return new BoundingBox(position.getX() + Math.min(0, far.getX()), position.getY(), position.getZ() + Math.min(0, far.getZ()),
                position.getX() + Math.max(0, far.getX()), position.getY() + far.getY(), position.getZ() + Math.max(0, far.getZ()));
    }

    /** Places the template at the position, turned by the rotation, through the element's processors. */
    public boolean place(StructureTemplateManager templates, ServerLevelAccessor level, BlockPos position, Rotation rotation, RandomSource random) {
        // The game's single element also adds a processor that skips structure blocks, limits
        // placing to the piece's box, and sets blocks with flag 18 rather than client updates
        // alone.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        processors.value().list().forEach(settings::addProcessor);
        return templates.getOrCreate(template).placeInWorld(level, position, position, settings, random, Block.UPDATE_CLIENTS);
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
