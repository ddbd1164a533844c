/*
 * Client-side mod-bus listeners. They register the advanced werewolf's renderer and add a
 * WerewolfPatrolBannerLayer to the renderers of two existing werewolf types during renderer setup.
 */
package co.ralsaren.werewolves;

import de.teamlapen.werewolves.core.ModEntities;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class AdvancedWerewolfClient {

    private AdvancedWerewolfClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get(), AdvancedWerewolfRenderer::new);
    }

    @SubscribeEvent
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void addWerewolfPatrolBannerLayers(EntityRenderersEvent.AddLayers event) {
        // The raw EntityType cast lets the werewolf type be looked up without matching
        // getRenderer's generic bound. The instanceof check skips the layer when the result is
        // null or is not a LivingEntityRenderer.
        Object beastRenderer = event.getRenderer((EntityType) ModEntities.WEREWOLF_BEAST.get());
        if (beastRenderer instanceof LivingEntityRenderer living) {
            living.addLayer(new WerewolfPatrolBannerLayer(living, event.getContext().getItemInHandRenderer()));
        }

        Object survivalistRenderer = event.getRenderer((EntityType) ModEntities.WEREWOLF_SURVIVALIST.get());
        if (survivalistRenderer instanceof LivingEntityRenderer living) {
            living.addLayer(new WerewolfPatrolBannerLayer(living, event.getContext().getItemInHandRenderer()));
        }
    }
}
