/*
 * Hooks Entity so that WantedEndgame sees each move, raw position change, load and push. move() is
 * wrapped with a depth counter and the start position, so raw position sets made inside a move are
 * skipped and all others are checked. load() records whether the entity was already in a level.
 * push() compares velocities before and after, so each side whose motion changed is reported.
 */
package co.ralsaren.endgame.mixin;

import co.ralsaren.endgame.WantedEndgame;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.extensions.IEntityExtension;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings({"target", "unused"})
@Mixin(value = Entity.class, remap = false)
public abstract class EntityMovementMixin {
    // This is a counter, not a flag, so nested move() calls still leave it nonzero until the
    // outermost call returns.
    @Unique private int vco$moving;
    @Unique private Vec3 vco$before;
    @Unique private boolean vco$liveLoad;
    @Unique private Vec3 vco$ownVelocity;
    @Unique private Vec3 vco$otherVelocity;

    @Inject(method = "move", at = @At("HEAD"))
    private void vco$beforeMove(MoverType type, Vec3 movement, CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        vco$moving++;
        vco$before = self.position();
        // A single move longer than 16 blocks (length squared above 256) is treated as a teleport.
        if (movement.lengthSqr() > 256) WantedEndgame.invalidate(self);
    }

    @Inject(method = "move", at = @At("RETURN"))
    private void vco$afterMove(MoverType type, Vec3 movement, CallbackInfo callback) {
        vco$moving--;
        WantedEndgame.moved((Entity) (Object) this, vco$before);
    }

    @Inject(method = "setPosRaw", at = @At("HEAD"))
    private void vco$position(double x, double y, double z, CallbackInfo callback) {
        if (vco$moving == 0) WantedEndgame.externalPosition((Entity) (Object) this, x, y, z);
    }

    @Inject(method = "load", at = @At("HEAD"))
    private void vco$beforeLoad(CompoundTag data, CallbackInfo callback) {
        // Read before load runs, so loaded() learns whether this load rewrote an entity that was
        // already live.
        vco$liveLoad = ((IEntityExtension) this).isAddedToLevel();
    }

    @Inject(method = "load", at = @At("RETURN"))
    private void vco$afterLoad(CompoundTag data, CallbackInfo callback) {
        WantedEndgame.loaded((Entity) (Object) this, vco$liveLoad);
    }

    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"))
    private void vco$beforePush(Entity other, CallbackInfo callback) {
        vco$ownVelocity = ((Entity) (Object) this).getDeltaMovement();
        vco$otherVelocity = other.getDeltaMovement();
    }

    @Inject(method = "push(Lnet/minecraft/world/entity/Entity;)V", at = @At("RETURN"))
    private void vco$afterPush(Entity other, CallbackInfo callback) {
        Entity self = (Entity) (Object) this;
        // A velocity change above 1e-6 counts as being pushed; each entity is checked with the
        // other as the pusher.
        if (self.getDeltaMovement().distanceToSqr(vco$ownVelocity) > 1.0e-12) WantedEndgame.pushed(self, other);
        if (other.getDeltaMovement().distanceToSqr(vco$otherVelocity) > 1.0e-12) WantedEndgame.pushed(other, self);
    }
}
