// Stand-in for Minecraft (net.minecraft): draws one kind of entity.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    /** The radius of the entity's shadow, in blocks. */
    protected float shadowRadius;

    /**
     * The context is unused; Minecraft keeps its dispatcher and font.
     */
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /** Draws the entity into the buffers; an entity without more to draw (a name tag) draws nothing here. */
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }

    @Override
    public String toString() {
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }
}
