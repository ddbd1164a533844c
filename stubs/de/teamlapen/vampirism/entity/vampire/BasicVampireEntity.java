// Stand-in for Vampirism: the basic vampire mob.
package de.teamlapen.vampirism.entity.vampire;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class BasicVampireEntity extends PathfinderMob {
    public BasicVampireEntity(EntityType<? extends BasicVampireEntity> type, Level level) {
        super(type, level);
    }
}
