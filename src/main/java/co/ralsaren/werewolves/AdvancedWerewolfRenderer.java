/*
 * Renderer for the advanced werewolf that selects the model for each entity from its UUID-derived
 * form every frame, using BaseWerewolfRenderer's model switch. A single banner layer is created
 * once in the constructor and added again after each switch to a different form.
 */
package co.ralsaren.werewolves;

import com.mojang.blaze3d.vertex.PoseStack;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.client.render.BaseWerewolfRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class AdvancedWerewolfRenderer extends BaseWerewolfRenderer<AdvancedWerewolfEntity> {

    private final AdvancedWerewolfBannerLayer bannerLayer;

    public AdvancedWerewolfRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, 0.5F);
        this.bannerLayer = new AdvancedWerewolfBannerLayer(this, ctx.getItemInHandRenderer());
        this.addLayer(this.bannerLayer);
    }

    @Override
    public void render(AdvancedWerewolfEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        this.switchModel(entity.getForm());
        super.render(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public void switchModel(WerewolfForm form) {
        // Returning early when the form is unchanged stops the banner layer from being added again
        // on every frame.
        if (this.form == form) {
            return;
        }
        super.switchModel(form);
        this.addLayer(this.bannerLayer);
    }
}
