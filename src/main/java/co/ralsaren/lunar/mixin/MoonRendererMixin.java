/*
 * Tints one sky draw during renderSky when the client's stored event applies to the current
 * overworld night. vco$before runs just before the third drawWithShader call in renderSky. It
 * saves the current shader colour and multiplies it by the event tint. vco$after restores the
 * saved colour right after that draw, and vco$finish restores it at method return. The saved array
 * doubles as a flag: restore does nothing while it is null, so calling it again is harmless.
 */
package co.ralsaren.lunar.mixin;

import co.ralsaren.lunar.LunarCycle;
import co.ralsaren.lunar.MoonState;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LevelRenderer.class, remap = false)
public abstract class MoonRendererMixin {
    @Unique
    private float[] vco$previousMoonColor;

    @Inject(method = "renderSky", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferUploader;drawWithShader(Lcom/mojang/blaze3d/vertex/MeshData;)V", ordinal = 2))
    private void vco$before(CallbackInfo ci) {
        // Clears anything left from an earlier frame first, so a tint is never multiplied onto an
        // already tinted colour.
        this.vco$restore();
        ClientLevel level = Minecraft.getInstance().level;
        // The stored night must equal the current night number, so an event from another night
        // does not tint this one.
        boolean moon = level != null
                && level.dimension().equals(Level.OVERWORLD)
                && LunarCycle.night(level.getDayTime())
                && LunarCycle.number(level.getDayTime()) == MoonState.night;
        if (!moon || MoonState.event == LunarCycle.Event.NONE) {
            return;
        }
        float[] tint = MoonState.color(MoonState.event);
        // getShaderColor hands back the live colour array that setShaderColor overwrites, so a
        // clone is needed to keep the original values.
        float[] original = RenderSystem.getShaderColor().clone();
        this.vco$previousMoonColor = original;
        // Alpha is kept. For example, a white shader colour with the WOLF_MOON tint becomes 1,
        // 0.86, 0.15.
        RenderSystem.setShaderColor(original[0] * tint[0], original[1] * tint[1], original[2] * tint[2], original[3]);
    }

    @Inject(method = "renderSky", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferUploader;drawWithShader(Lcom/mojang/blaze3d/vertex/MeshData;)V", ordinal = 2, shift = At.Shift.AFTER))
    private void vco$after(CallbackInfo ci) {
        this.vco$restore();
    }

    @Inject(method = "renderSky", at = @At("RETURN"))
    private void vco$finish(CallbackInfo ci) {
        this.vco$restore();
    }

    @Unique
    private void vco$restore() {
        if (this.vco$previousMoonColor == null) {
            return;
        }
        float[] original = this.vco$previousMoonColor;
        // Nulled before the colour is reset, so the second and third restores in the same frame do
        // nothing.
        this.vco$previousMoonColor = null;
        RenderSystem.setShaderColor(original[0], original[1], original[2], original[3]);
    }
}
