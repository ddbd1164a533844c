// Stand-in for Minecraft (net.minecraft): one template a pool can pick, by its id.
package net.minecraft.world.level.levelgen.structure.pools;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class StructurePoolElement {
    private final ResourceLocation template;

    public StructurePoolElement(ResourceLocation template) {
        this.template = template;
    }

    /** The box the template fills when its origin is at the position, turned by the rotation. */
    public BoundingBox getBoundingBox(StructureTemplateManager templates, BlockPos position, Rotation rotation) {
        Vec3i size = templates.getOrCreate(template).getSize();
        BlockPos far = StructureTemplate.transform(new BlockPos(Math.max(size.getX() - 1, 0), Math.max(size.getY() - 1, 0), Math.max(size.getZ() - 1, 0)), rotation);
        return new BoundingBox(position.getX() + Math.min(0, far.getX()), position.getY(), position.getZ() + Math.min(0, far.getZ()),
                position.getX() + Math.max(0, far.getX()), position.getY() + far.getY(), position.getZ() + Math.max(0, far.getZ()));
    }

    @Override
    public String toString() {
        return "Single[" + template + "]";
    }
}
