/*
 * Links the Vampirism totem capture lifecycle to RaidEndgame. begin runs after a capture starts.
 * scan runs at the start of each per-second capture tick and again after each capture entity
 * spawns, so new spawns are seen at once. end receives true only when a capture is aborted, and
 * false for break or complete.
 */
package co.ralsaren.endgame.mixin;

import co.ralsaren.endgame.RaidEndgame;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@SuppressWarnings({"target", "unused"})
@Mixin(value = TotemBlockEntity.class, remap = false)
public abstract class TotemRaidMixin {
    @Inject(method = "initiateCapture(Lde/teamlapen/vampirism/api/entity/factions/IFaction;Ljava/util/function/BiConsumer;IF)V", at = @At("RETURN"))
    private void vco$begin(CallbackInfo callback) {
        RaidEndgame.begin((TotemBlockEntity) (Object) this);
    }

    @Inject(method = "serverTickSecondCapture", at = @At("HEAD"))
    private void vco$recruits(CallbackInfo callback) {
        RaidEndgame.scan((TotemBlockEntity) (Object) this);
    }

    @Inject(method = "spawnCaptureEntity", at = @At("RETURN"))
    private void vco$spawned(CallbackInfo callback) {
        RaidEndgame.scan((TotemBlockEntity) (Object) this);
    }

    @Inject(method = "abortCapture", at = @At("HEAD"))
    private void vco$defended(CallbackInfo callback) {
        RaidEndgame.end((TotemBlockEntity) (Object) this, true);
    }

    // One handler serves both methods, so break and complete share the same end(false) call.
    @Inject(method = {"breakCapture", "completeCapture"}, at = @At("HEAD"))
    private void vco$otherEnd(CallbackInfo callback) {
        RaidEndgame.end((TotemBlockEntity) (Object) this, false);
    }
}
