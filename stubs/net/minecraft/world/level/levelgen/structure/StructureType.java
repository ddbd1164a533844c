// Stand-in for Minecraft (net.minecraft): a kind of structure, registered by id, with the codec its data is read by.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

public interface StructureType<S extends Structure> {
    StructureType<JigsawStructure> JIGSAW = () -> JigsawStructure.CODEC;

    MapCodec<S> codec();
}
