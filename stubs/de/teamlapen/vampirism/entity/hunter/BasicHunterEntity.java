// Stand-in for Vampirism: the basic vampire hunter mob.
package de.teamlapen.vampirism.entity.hunter;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class BasicHunterEntity extends PathfinderMob {
    public BasicHunterEntity(EntityType<? extends BasicHunterEntity> type, Level level) {
        super(type, level);
    }
}
