// Stand-in for Minecraft (net.minecraft): sets up the fog of a frame, as far as the render distance, through ViewportEvent.RenderFog.
package net.minecraft.client.renderer;

import net.minecraft.world.level.material.FogType;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class FogRenderer {
    private FogRenderer() {
    }

    /**
     * The near and far fog distances of a frame in plain air: the fog ends at the render distance and starts a tenth of it
     * earlier, unless a handler of the event cancels it with distances of its own.
     */
    public static float[] setupFog(float renderDistance) {
        ViewportEvent.RenderFog event = new ViewportEvent.RenderFog(FogType.NONE, renderDistance * 0.9F, renderDistance);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            return new float[] {event.getNearPlaneDistance(), event.getFarPlaneDistance()};
        }
        // This tenth is unclamped here. Minecraft clamps it to 4–64 blocks.
        return new float[] {renderDistance * 0.9F, renderDistance};
    }
}
