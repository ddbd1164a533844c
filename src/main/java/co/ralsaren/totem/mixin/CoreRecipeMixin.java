/*
 * Makes shaped crafting recipes that the hook marks as hidden report themselves as special. It
 * also lets a recipe that the hook identifies as the vampire core recipe match only when the hook
 * accepts the crafting grid as well.
 */
package co.ralsaren.totem.mixin;

import co.ralsaren.patch.VcoPatchHooks;

import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.item.crafting.ShapedRecipe", remap = false)
public abstract class CoreRecipeMixin {
    // Hidden recipes are flagged special so they stay out of the recipe book.
    public boolean isSpecial() {
        return VcoPatchHooks.isHiddenRecipe(this);
    }

    @Inject(method = "matches", at = @At("RETURN"), cancellable = true, remap = false)
    private void vco$validateCoreBlood(CraftingInput input, Level level, CallbackInfoReturnable<Boolean> callback) {
        // Only a recipe that already matched is checked further, so a false result is never turned
        // into true.
        if (!Boolean.TRUE.equals(callback.getReturnValue())
                || !VcoPatchHooks.isVampireCoreRecipe(this))
            return;
        boolean valid = VcoPatchHooks.validateVampireCoreInput(input);
        if (!valid) callback.setReturnValue(false);
    }
}
