/*
 * Gives the advanced werewolf Vampirism's village-capture role by storing the capture attributes
 * it was last handed and whether it was sent to attack or defend. attackVillage and defendVillage
 * set both fields, while stopVillageAttackDefense clears only the attributes. Every query treats
 * null attributes as having no role, so the leftover attack flag has no effect until the next
 * assignment.
 */
package co.ralsaren.warfare.mixin;

import co.ralsaren.werewolves.AdvancedWerewolfEntity;

import de.teamlapen.vampirism.api.entity.IVillageCaptureEntity;
import de.teamlapen.vampirism.api.world.ICaptureAttributes;

import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AdvancedWerewolfEntity.class, remap = false)
public abstract class AdvancedWerewolfCaptureMixin implements IVillageCaptureEntity {

    @Unique
    private ICaptureAttributes vco$captureInfo;
    @Unique
    private boolean vco$attack;

    @Override
    public void attackVillage(ICaptureAttributes captureInfo) {
        this.vco$captureInfo = captureInfo;
        this.vco$attack = true;
    }

    @Override
    public void defendVillage(ICaptureAttributes captureInfo) {
        this.vco$captureInfo = captureInfo;
        this.vco$attack = false;
    }

    @Override
    public ICaptureAttributes getCaptureInfo() {
        return this.vco$captureInfo;
    }

    @Override
    public AABB getTargetVillageArea() {
        // Returns null when no capture is assigned, so callers never get the area of a capture
        // that has been stopped.
        return this.vco$captureInfo == null ? null : this.vco$captureInfo.getVillageArea();
    }

    @Override
    public boolean isAttackingVillage() {
        return this.vco$captureInfo != null && this.vco$attack;
    }

    @Override
    public boolean isDefendingVillage() {
        return this.vco$captureInfo != null && !this.vco$attack;
    }

    @Override
    public void stopVillageAttackDefense() {
        this.vco$captureInfo = null;
    }
}
