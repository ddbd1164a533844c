/*
 * Hooks the totem block entity so the totem service gets a raid tick after each per-second capture
 * update, and an end notice after a capture is aborted, broken or completed.
 */
package co.ralsaren.totem.mixin;

import co.ralsaren.totem.TotemService;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TotemBlockEntity.class, remap = false)
public abstract class TotemGarrisonMixin {
    @Inject(method = "serverTickSecondCapture", at = @At("TAIL"))
    private void vco$garrison(int timetoCapture, CallbackInfo callback) {
        TotemService.raidTick((TotemBlockEntity) (Object) this);
    }

    /**
     * One handler serves all three end methods, which works because it takes only the callback
     * info and none of their arguments.
     */
    @Inject(method = {"abortCapture", "breakCapture", "completeCapture"}, at = @At("RETURN"))
    private void vco$ended(CallbackInfo callback) {
        TotemService.ended((TotemBlockEntity) (Object) this);
    }
}
