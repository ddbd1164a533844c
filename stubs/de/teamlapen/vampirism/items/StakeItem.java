// Stand-in for Vampirism: the hunter's stake, the weapon that finishes off a vampire.
package de.teamlapen.vampirism.items;

import net.minecraft.world.item.Item;

public class StakeItem extends Item {
    public StakeItem(Properties properties) {
        super(properties);
    }
}
