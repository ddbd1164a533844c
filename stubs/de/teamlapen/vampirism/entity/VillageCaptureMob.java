// Stand-in for Vampirism: a faction mob that a village capture can recruit as an attacker or a defender.
package de.teamlapen.vampirism.entity;

import de.teamlapen.vampirism.api.entity.IVillageCaptureEntity;
import de.teamlapen.vampirism.api.entity.factions.IFactionEntity;
import de.teamlapen.vampirism.api.world.ICaptureAttributes;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class VillageCaptureMob extends PathfinderMob implements IFactionEntity, IVillageCaptureEntity {
    private ICaptureAttributes captureInfo;
    private boolean attackingVillage;
    private boolean defendingVillage;

    protected VillageCaptureMob(EntityType<? extends VillageCaptureMob> type, Level level) {
        super(type, level);
    }

    @Override
    public void attackVillage(ICaptureAttributes captureInfo) {
        this.captureInfo = captureInfo;
        this.attackingVillage = true;
        this.defendingVillage = false;
    }

    @Override
    public void defendVillage(ICaptureAttributes captureInfo) {
        this.captureInfo = captureInfo;
        this.attackingVillage = false;
        this.defendingVillage = true;
    }

    @Override
    public ICaptureAttributes getCaptureInfo() {
        return captureInfo;
    }

    /** The area of the village this mob attacks or defends, or null. */
    @Override
    public AABB getTargetVillageArea() {
        return captureInfo == null ? null : captureInfo.getVillageArea();
    }

    @Override
    public boolean isAttackingVillage() {
        return attackingVillage;
    }

    @Override
    public boolean isDefendingVillage() {
        return defendingVillage;
    }

    @Override
    public void stopVillageAttackDefense() {
        this.captureInfo = null;
        this.attackingVillage = false;
        this.defendingVillage = false;
    }
}
