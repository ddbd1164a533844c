// Stand-in for Minecraft (net.minecraft): something drawn on top of an entity by its renderer, following the renderer's model.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.Entity;

public abstract class RenderLayer<T extends Entity, M> {
    private final RenderLayerParent<T, M> renderer;

    protected RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    /** The model the renderer draws now. */
    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch);
}
