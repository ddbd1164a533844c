// Stand-in for Vampirism: what a village capture tells the entities it recruits.
package de.teamlapen.vampirism.api.world;

import net.minecraft.world.phys.AABB;

public interface ICaptureAttributes {
    AABB getVillageArea();
}
