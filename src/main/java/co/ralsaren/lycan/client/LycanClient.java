/*
 * Client-only setup that draws LycanthropeVillager with the normal villager renderer plus a layer
 * showing two glowing yellow eyes with dark pupils. The layer moves into head space and then emits
 * flat quads on a white texture. Vertex colour sets each quad's colour, and full-bright light
 * keeps the eyes visible in the dark.
 */
package co.ralsaren.lycan.client;

import co.ralsaren.lycan.LycanRegistry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class LycanClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // The Renderer constructor serves as the renderer provider for the lycan entity type.
        event.registerEntityRenderer(LycanRegistry.TYPE, Renderer::new);
    }

    private static final class Renderer extends VillagerRenderer {
        Renderer(EntityRendererProvider.Context context) {
            super(context);
            addLayer(new Eyes(this));
        }
    }

    private static final class Eyes extends RenderLayer<Villager, VillagerModel<Villager>> {
        /**
         * A plain white texture lets vertex colour alone decide each quad's colour.
         */
        private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/block/white_concrete.png");
        Eyes(VillagerRenderer renderer) { super(renderer); }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int light, Villager villager, float walkAnimation,
                           float walkSpeed, float ageInTicks, float yaw, float pitch, float partialTick) {
            // Invisible villagers get no eyes, so nothing floats where the head would be.
            if (villager.isInvisible()) {
                return;
            }
            pose.pushPose();
            // Head transform applied so the eyes follow the head's turn and nod; coordinates below
            // are in model pixels.
            this.getParentModel().getHead().translateAndRotate(pose);
            VertexConsumer vertices = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
            // One glowing eye per side: a yellow iris with a dark pupil slightly in front of it
            for (float x : new float[]{-3, 1}) {
                // Iris 2×2 pixels at x and x+2, y -5 to -3, just in front of the face at z -4.
                // Full-bright light keeps them glowing in the dark.
                quad(pose, vertices, x, -5, x + 2, -3, -4.015f, 0xFFFFD52B, LightTexture.FULL_BRIGHT);
                // The pupil is 0.6 by 1.6 pixels, centred on the iris and 0.01 pixel further
                // forward, so it draws over the iris.
                quad(pose, vertices, x + .7f, -4.8f, x + 1.3f, -3.2f, -4.025f, 0xFF352900, LightTexture.FULL_BRIGHT);
            }
            // Popping restores the pose so later layers are not drawn in head space.
            pose.popPose();
        }

        private static void quad(PoseStack pose, VertexConsumer vertex, float x0, float y0, float x1, float y1,
                                 float depth, int color, int light) {
            // Divides pixel coordinates by 16 to get block units and emits the four corners in
            // order; UVs from 0.25 to 0.75 sample the texture's interior, and the no-cull render
            // type draws the quad whichever way it faces.
            PoseStack.Pose entry = pose.last();
            vertex.addVertex(entry, x0 / 16, y0 / 16, depth / 16).setColor(color).setUv(.25f, .25f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(entry, 0, 0, -1);
            vertex.addVertex(entry, x0 / 16, y1 / 16, depth / 16).setColor(color).setUv(.25f, .75f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(entry, 0, 0, -1);
            vertex.addVertex(entry, x1 / 16, y1 / 16, depth / 16).setColor(color).setUv(.75f, .75f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(entry, 0, 0, -1);
            vertex.addVertex(entry, x1 / 16, y0 / 16, depth / 16).setColor(color).setUv(.75f, .25f)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(entry, 0, 0, -1);
        }
    }
}
