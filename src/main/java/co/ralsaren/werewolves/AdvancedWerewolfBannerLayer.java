/*
 * Render layer that draws whatever the advanced werewolf wears in its head slot, placed on the
 * werewolf model's head. The raw render override filters entities down to AdvancedWerewolfEntity
 * and hands them to the typed overload. That overload positions the pose stack through
 * WerewolfOmenSupport and CustomHeadLayer, then draws the item in the HEAD display context.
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
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class AdvancedWerewolfBannerLayer extends RenderLayer {

    private final ItemInHandRenderer itemRenderer;

    public AdvancedWerewolfBannerLayer(RenderLayerParent parent, ItemInHandRenderer itemRenderer) {
        super(parent);
        this.itemRenderer = itemRenderer;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, Entity entity, float limbSwing, float limbSwingAmount, float partialTicks, float age, float headYaw, float headPitch) {
        // The layer is raw-typed, so other entity types reaching this override are skipped and
        // nothing is drawn for them.
        if (entity instanceof AdvancedWerewolfEntity werewolf) {
            this.render(poseStack, bufferSource, packedLight, werewolf, limbSwing, limbSwingAmount, partialTicks, age, headYaw, headPitch);
        }
    }

    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AdvancedWerewolfEntity werewolf, float limbSwing, float limbSwingAmount, float partialTicks, float age, float headYaw, float headPitch) {
        ItemStack headItem = werewolf.getItemBySlot(EquipmentSlot.HEAD);
        if (headItem.isEmpty()) {
            return;
        }
        // Every path after this push pops exactly once, keeping the pose stack balanced for the
        // layers drawn after this one.
        poseStack.pushPose();
        // When the helper reports that it could not apply the head transform to the parent model,
        // the item is not drawn at all, rather than drawn at an unadjusted position.
        if (!WerewolfOmenSupport.applyWerewolfHeadTransform(this.getParentModel(), poseStack)) {
            poseStack.popPose();
            return;
        }
        CustomHeadLayer.translateToHead(poseStack, false);
        this.itemRenderer.renderItem(werewolf, headItem, ItemDisplayContext.HEAD, false, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
