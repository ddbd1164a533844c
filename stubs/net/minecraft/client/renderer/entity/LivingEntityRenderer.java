// Stand-in for Minecraft (net.minecraft): draws a living entity through its layers, in the order added, following its model (which itself draws nothing).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    /**
     * Draws the layers in the entity's pose. The stand-in model itself draws nothing and is not
     * animated: no limb swing and the head looking straight ahead.
     */
    @Override
    public void render(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // No body yaw turn, model flip or offset here, which Minecraft applies before its layers.
        poseStack.pushPose();
        float ageInTicks = entity.tickCount + partialTicks;
        for (RenderLayer<T, M> layer : layers) {
            layer.render(poseStack, bufferSource, packedLight, entity, 0F, 0F, partialTicks, ageInTicks, 0F, 0F);
        }
        poseStack.popPose();
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    /** The renderer with its layers, such as "VillagerRenderer [CustomLayer]". */
    @Override
    public String toString() {
        return super.toString() + " " + layers.stream().map(layer -> layer.getClass().getName().substring(layer.getClass().getName().lastIndexOf('.') + 1)).toList();
    }
}
