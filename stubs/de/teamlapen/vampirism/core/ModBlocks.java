// Stand-in for Vampirism: the mod's blocks this mod names, registered by name into BuiltInRegistries.BLOCK.
package de.teamlapen.vampirism.core;

import de.teamlapen.vampirism.blocks.TentMainBlock;
import de.teamlapen.vampirism.blocks.TotemTopBlock;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModBlocks {
    /** The village totem's top; placed in a level, it brings a TotemBlockEntity with it. */
    public static final DeferredHolder<Block, TotemTopBlock> TOTEM_TOP = register("totem_top", new TotemTopBlock(BlockBehaviour.Properties.of()));
    /** The altar of cleansing, at which golden garlic is held in use. */
    public static final DeferredHolder<Block, Block> ALTAR_CLEANSING = register("altar_cleansing", new Block(BlockBehaviour.Properties.of()));
    /** A hunter tent's main block; placed in a level, it brings a TentBlockEntity with its spawner. */
    public static final DeferredHolder<Block, TentMainBlock> TENT_MAIN = register("tent_main", new TentMainBlock(BlockBehaviour.Properties.of()));

    private ModBlocks() {
    }

    /**
     * Registers at class load straight into the built-in registry, unlike Vampirism, which uses a
     * DeferredRegister.
     */
    private static <T extends Block> DeferredHolder<Block, T> register(String name, T block) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("vampirism", name);
        Registry.registerForHolder(BuiltInRegistries.BLOCK, id, block);
        return DeferredHolder.create(ResourceKey.create(Registries.BLOCK, id));
    }
}
