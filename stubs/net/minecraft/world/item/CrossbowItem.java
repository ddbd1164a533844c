// Stand-in for Minecraft (net.minecraft): the crossbow, a ranged weapon item.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    /**
     * No charging or shooting here, unlike Minecraft's crossbow.
     */
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
