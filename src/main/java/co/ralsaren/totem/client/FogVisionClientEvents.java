/*
 * Overrides the game's fog distances on the client while FogVisionClientState reports fog active
 * and the fog type is NONE. Inside the base village it records the game's own near and far planes.
 * Elsewhere it applies that sample, or fixed fallbacks before one exists, capped at the game's far
 * plane. A vampire defender with a positive boost has both planes moved out by that many blocks.
 * Logging out resets the shared state.
 */
package co.ralsaren.totem.client;

import co.ralsaren.totem.FogVisionClientState;

import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", value = Dist.CLIENT)
public final class FogVisionClientEvents {

    private static final float FALLBACK_FOG_NEAR = 72.0F;
    private static final float FALLBACK_FOG_FAR = 96.0F;

    private FogVisionClientEvents() {
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog renderFog) {
        if (renderFog.getType() != FogType.NONE) {
            return;
        }
        if (!FogVisionClientState.fogActive()) {
            return;
        }
        int boost = FogVisionClientState.get();
        boolean vampire = FogVisionClientState.vampireDefender();
        if (FogVisionClientState.insideBaseVillage()) {
            float near = renderFog.getNearPlaneDistance();
            float far = renderFog.getFarPlaneDistance();
            FogVisionClientState.rememberBaseFog(near, far);
            if (vampire && boost > 0) {
                renderFog.setNearPlaneDistance(near + boost);
                renderFog.setFarPlaneDistance(far + boost);
                // Cancelling the event is what makes the changed distances take effect.
                renderFog.setCanceled(true);
            }
            return;
        }
        float near = FogVisionClientState.hasBaseFogSample()
                ? FogVisionClientState.sampledBaseNear() : FALLBACK_FOG_NEAR;
        float far = FogVisionClientState.hasBaseFogSample()
                ? FogVisionClientState.sampledBaseFar() : FALLBACK_FOG_FAR;
        float originalFar = renderFog.getFarPlaneDistance();
        // Far is capped by the game's far plane when that plane is positive, and near is kept
        // below far: sample 80/100 with the game at 64 gives far 64, near 48.
        if (originalFar > 0.0F) {
            far = Math.min(far, originalFar);
        }
        if (near >= far) {
            near = Math.max(0.0F, far * 0.75F);
        }
        if (vampire && boost > 0) {
            near += boost;
            far += boost;
            // The boosted far is capped again, so outside the village the boost never reaches past
            // the game's far plane.
            if (originalFar > 0.0F) {
                far = Math.min(far, originalFar);
            }
            if (near >= far) {
                near = Math.max(0.0F, far * 0.75F);
            }
        }
        renderFog.setNearPlaneDistance(near);
        renderFog.setFarPlaneDistance(far);
        renderFog.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut loggingOut) {
        FogVisionClientState.reset();
    }
}
