/*
 * Draws whatever a living entity has in its head slot, such as the patrol banner, on the head of a
 * werewolf model. The Entity overload forwards to the LivingEntity one. That overload asks
 * WerewolfOmenSupport to move the pose stack onto the parent model's head, then draws the item in
 * the HEAD display context.
 */
package co.ralsaren.werewolves;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class WerewolfPatrolBannerLayer extends RenderLayer {
    private final ItemInHandRenderer itemRenderer;

    public WerewolfPatrolBannerLayer(RenderLayerParent parent, ItemInHandRenderer itemRenderer) {
        super(parent);
        this.itemRenderer = itemRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, Entity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // The raw RenderLayer signature ends up here; non-living entities draw nothing.
        if (entity instanceof LivingEntity living) {
            this.render(poseStack, buffer, packedLight, living, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
        }
    }

    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, LivingEntity entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
        if (stack.isEmpty()) {
            return;
        }
        // Every path after this push pops exactly once, which keeps the shared pose stack balanced
        // for later layers.
        poseStack.pushPose();
        if (!WerewolfOmenSupport.applyWerewolfHeadTransform(this.getParentModel(), poseStack)) {
            // Popping here also throws away any partial transform left by a failed head walk.
            poseStack.popPose();
            return;
        }
        // Adds the vanilla head-item offset on top of the werewolf head transform.
        CustomHeadLayer.translateToHead(poseStack, false);
        this.itemRenderer.renderItem(entity, stack, ItemDisplayContext.HEAD, false, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
