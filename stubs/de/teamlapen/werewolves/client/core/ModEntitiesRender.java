// Stand-in for Werewolves: the renderers of the mod's entities, registered as the client starts: the beast and survivalist werewolves each in their form.
package de.teamlapen.werewolves.client.core;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;
import de.teamlapen.werewolves.client.render.BaseWerewolfRenderer;
import de.teamlapen.werewolves.core.ModEntities;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.LivingEntity;

public final class ModEntitiesRender {
    static {
        EntityRenderers.register(ModEntities.WEREWOLF_BEAST.get(), context -> inForm(new BaseWerewolfRenderer<>(context, 0.5F), WerewolfForm.BEAST));
        EntityRenderers.register(ModEntities.WEREWOLF_SURVIVALIST.get(), context -> inForm(new BaseWerewolfRenderer<>(context, 0.5F), WerewolfForm.SURVIVALIST));
    }

    private ModEntitiesRender() {
    }

    private static <T extends LivingEntity> BaseWerewolfRenderer<T> inForm(BaseWerewolfRenderer<T> renderer, WerewolfForm form) {
        renderer.switchModel(form);
        return renderer;
    }
}
