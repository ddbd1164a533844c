// Stand-in for Minecraft (net.minecraft): the village bell.
package net.minecraft.world.level.block;

public class BellBlock extends Block {
    public BellBlock(Properties properties) {
        super(properties);
    }
}
