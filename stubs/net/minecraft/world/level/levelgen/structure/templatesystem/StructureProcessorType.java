// Stand-in for Minecraft (net.minecraft): a kind of structure processor, registered by id, with the codec its data is read by.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.MapCodec;

public interface StructureProcessorType<P extends StructureProcessor> {
    MapCodec<P> codec();
}
