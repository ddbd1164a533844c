// Stand-in for Werewolves: the werewolf renderer, with one model a form, drawing the model of the form it was last switched to.
package de.teamlapen.werewolves.client.render;

import java.util.EnumMap;
import java.util.Map;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.client.model.WerewolfFormModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

public class BaseWerewolfRenderer<T extends LivingEntity> extends LivingEntityRenderer<T, WerewolfFormModel> {
    private final Map<WerewolfForm, WerewolfFormModel> models = new EnumMap<>(WerewolfForm.class);
    /** The form whose model is drawn; null (and no model) before the first switch. */
    protected WerewolfForm form;

    public BaseWerewolfRenderer(EntityRendererProvider.Context context, float shadowSize) {
        super(context, null, shadowSize);
        for (WerewolfForm each : WerewolfForm.values()) {
            models.put(each, new WerewolfFormModel());
        }
    }

    /** Draws the form's model from now on; the layers were made for the old model, so the layer list starts again empty. */
    public void switchModel(WerewolfForm form) {
        this.form = form;
        this.model = models.get(form);
        this.layers.clear();
    }
}
