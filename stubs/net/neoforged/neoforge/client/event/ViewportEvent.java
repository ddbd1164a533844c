// Stand-in for NeoForge: the client's viewport events, posted on the game bus as the client sets up a frame.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.level.material.FogType;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ViewportEvent extends Event {
    /**
     * Posted when the fog of a frame is set up, with the fog's near and far distances (in blocks).
     * Cancelling it makes the frame use the distances set on the event.
     */
    public static class RenderFog extends ViewportEvent implements ICancellableEvent {
        private final FogType type;
        private float nearPlaneDistance;
        private float farPlaneDistance;

        public RenderFog(FogType type, float nearPlaneDistance, float farPlaneDistance) {
            this.type = type;
            this.nearPlaneDistance = nearPlaneDistance;
            this.farPlaneDistance = farPlaneDistance;
        }

        /** What the camera is in: NONE for plain air. */
        public FogType getType() {
            return type;
        }

        public float getNearPlaneDistance() {
            return nearPlaneDistance;
        }

        public float getFarPlaneDistance() {
            return farPlaneDistance;
        }

        public void setNearPlaneDistance(float distance) {
            this.nearPlaneDistance = distance;
        }

        public void setFarPlaneDistance(float distance) {
            this.farPlaneDistance = distance;
        }
    }
}
