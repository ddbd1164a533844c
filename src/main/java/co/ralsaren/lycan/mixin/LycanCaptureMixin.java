/*
 * Hooks the totem block entity's capture lifecycle so that Lycanthropy.captured runs at most once
 * for each capture that ends with the werewolf faction in control. A saved flag is cleared when a
 * capture starts and set when that werewolf win is handled. It is written with the block's data
 * and read back on load. LycanTakeoverFix is called just before and just after each capture
 * completes.
 */
package co.ralsaren.lycan.mixin;

import co.ralsaren.lycan.LycanTakeoverFix;
import co.ralsaren.lycan.Lycanthropy;

import de.teamlapen.vampirism.blockentity.TotemBlockEntity;
import de.teamlapen.werewolves.api.WReference;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TotemBlockEntity.class, remap = false)
public abstract class LycanCaptureMixin {

    /**
     * True once the current capture's werewolf win has been handled; it is the only state written
     * to disk.
     */
    @Unique private boolean vco$lycanHandled;
    @Unique private boolean vco$lycanPending;

    @Inject(method = "initiateCapture(Lde/teamlapen/vampirism/api/entity/factions/IFaction;Ljava/util/function/BiConsumer;IF)V", at = @At("RETURN"))
    private void vco$started(CallbackInfo ci) {
        TotemBlockEntity self = (TotemBlockEntity) (Object) this;

        // Only a capture that actually started, with a capturing faction set, resets the flag.
        if (self.getCapturingFaction() != null) {

            vco$lycanHandled = false;

            // Marks the block entity as changed so that the cleared flag is included in its next
            // save.
            self.setChanged();
        }
    }

    @Inject(method = "completeCapture", at = @At("HEAD"))
    private void vco$beforeVictory(boolean wasWerewolf, boolean wasNeutral, CallbackInfo ci) {
        LycanTakeoverFix.beforeCapture((TotemBlockEntity) (Object) this);

        TotemBlockEntity self = (TotemBlockEntity) (Object) this;

        // Based on the capturing faction before completeCapture runs; it is cleared again on
        // return and on load.
        vco$lycanPending = !vco$lycanHandled && self.getCapturingFaction() == WReference.WEREWOLF_FACTION;
    }

    @Inject(method = "completeCapture", at = @At("RETURN"))
    private void vco$afterVictory(boolean wasWerewolf, boolean wasNeutral, CallbackInfo ci) {

        TotemBlockEntity self = (TotemBlockEntity) (Object) this;

        // Checks the faction in control after completeCapture, so this fires only when the
        // werewolves end up holding the totem.
        if (!vco$lycanHandled && self.getControllingFaction() == WReference.WEREWOLF_FACTION) {
            // Set before the callout, so a second completeCapture without a new initiateCapture
            // does nothing here.
            vco$lycanHandled = true;

            self.setChanged();

            Lycanthropy.captured(self);
        }
        vco$lycanPending = false;
        // Runs after Lycanthropy.captured, so the takeover hook sees the result of that call.
        LycanTakeoverFix.afterCapture(self);
    }

    @Inject(method = "saveAdditional", at = @At("RETURN"))
    private void vco$save(CompoundTag nbt, HolderLookup.Provider providers, CallbackInfo ci) {
        nbt.putBoolean("vco_lycan_capture_handled", vco$lycanHandled);
    }

    @Inject(method = "loadAdditional", at = @At("RETURN"))
    private void vco$load(CompoundTag nbt, HolderLookup.Provider providers, CallbackInfo ci) {
        vco$lycanHandled = nbt.getBoolean("vco_lycan_capture_handled");
        // Pending is never saved, so a loaded totem always starts with it false.
        vco$lycanPending = false;
    }
}
