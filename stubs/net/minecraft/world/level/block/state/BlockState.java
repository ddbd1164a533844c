// Stand-in for Minecraft (net.minecraft): one state of a block, as it stands at a position.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

/**
 * This stub's states carry no properties, unlike Minecraft's.
 */
public class BlockState extends BlockBehaviour.BlockStateBase {
    public BlockState(Block owner) {
        super(owner);
    }

    @Override
    protected BlockState asState() {
        return this;
    }
}
