// Stand-in for Minecraft (net.minecraft): a bed.
package net.minecraft.world.level.block;

public class BedBlock extends Block {
    public BedBlock(Properties properties) {
        super(properties);
    }
}
