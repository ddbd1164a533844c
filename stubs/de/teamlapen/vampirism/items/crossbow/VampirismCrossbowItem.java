// Stand-in for Vampirism: a hunter crossbow of the mod.
package de.teamlapen.vampirism.items.crossbow;

import net.minecraft.world.item.CrossbowItem;

public class VampirismCrossbowItem extends CrossbowItem {
    public VampirismCrossbowItem(Properties properties) {
        super(properties);
    }
}
