// Stand-in for Vampirism: an entity that a village capture recruits as an attacker or a defender.
package de.teamlapen.vampirism.api.entity;

import de.teamlapen.vampirism.api.world.ICaptureAttributes;

import net.minecraft.world.phys.AABB;

public interface IVillageCaptureEntity {
    void attackVillage(ICaptureAttributes captureInfo);

    void defendVillage(ICaptureAttributes captureInfo);

    ICaptureAttributes getCaptureInfo();

    AABB getTargetVillageArea();

    boolean isAttackingVillage();

    boolean isDefendingVillage();

    void stopVillageAttackDefense();
}
