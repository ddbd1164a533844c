/*
 * Hooks the Vampirism totem's once-a-second capture tick so a raid tracked by RaidLifecycle can
 * run through waves instead of ending early. While RaidLifecycle reports a wave from 0 to 4, the
 * abort timer is zeroed at the start of each tick, and the tick returns before an abort while
 * capture time remains. During any tracked wave the tick also returns before completion if no
 * attackers are left. Each abort, break or completion reports the end to RaidLifecycle, and the
 * entity type spawned for a faction passes through WarfareRaids.choose.
 */
package co.ralsaren.warfare.mixin;

import co.ralsaren.warfare.RaidLifecycle;
import co.ralsaren.warfare.WarfareRaids;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.blockentity.TotemBlockEntity;

import java.util.Optional;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TotemBlockEntity.class, remap = false)
public abstract class TotemWavesMixin {

    @Shadow
    private int captureAbortTimer;

    @Shadow
    private int captureDuration;

    @Inject(method = "serverTickSecondCapture", at = @At("HEAD"))
    private void vco$keepWaveInterval(int tickDiff, CallbackInfo ci) {
        int wave = RaidLifecycle.wave((TotemBlockEntity) (Object) this);
        if (wave >= 0 && wave < 5) {
            // Zeroing the timer every second keeps it from counting up to an abort during waves 0
            // through 4; a wave below 0 leaves the totem's normal timing alone.
            this.captureAbortTimer = 0;
        }

    }

    @Inject(method = "serverTickSecondCapture", at = @At(value = "INVOKE", target = "Lde/teamlapen/vampirism/blockentity/TotemBlockEntity;abortCapture()V"), cancellable = true)
    private void vco$awaitNextWave(int tickDiff, CallbackInfo ci) {
        int wave = RaidLifecycle.wave((TotemBlockEntity) (Object) this);
        if (wave >= 0 && wave < 5 && this.captureDuration > 0) {
            // Cancelling at this call returns from the whole tick before abortCapture runs, so the
            // capture stays open while captureDuration is still positive.
            ci.cancel();
        }

    }

    @Inject(method = "serverTickSecondCapture", at = @At(value = "INVOKE", target = "Lde/teamlapen/vampirism/blockentity/TotemBlockEntity;completeCapture(ZZ)V"), cancellable = true)
    private void vco$noVictoryWithoutAttackers(int tickDiff, CallbackInfo ci) {
        TotemBlockEntity totem = (TotemBlockEntity) (Object) this;
        if (RaidLifecycle.wave(totem) >= 0 && !RaidLifecycle.hasAttackers(totem)) {
            // Returning here keeps the capture from completing while the tracked raid has no
            // attackers left.
            ci.cancel();
        }

    }

    @Inject(method = {"abortCapture", "breakCapture", "completeCapture"}, at = @At("RETURN"))
    private void vco$clearFinishedWaves(CallbackInfo ci) {
        // Runs at each return of all three methods, so RaidLifecycle hears about a finished
        // capture whichever way it ended.
        RaidLifecycle.ended((TotemBlockEntity) (Object) this);
    }

    @Inject(method = "getCaptureEntityForFaction", at = @At("RETURN"), cancellable = true)
    private void vco$waveType(IFaction<?> faction, CallbackInfoReturnable<Optional<EntityType<? extends Mob>>> cir) {
        // The totem's own Optional result is passed along, so WarfareRaids.choose can keep it or
        // replace it.
        cir.setReturnValue(WarfareRaids.choose(this, faction, cir.getReturnValue()));
    }
}
