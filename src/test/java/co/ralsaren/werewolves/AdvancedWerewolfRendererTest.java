/*
 * Checks that the renderer registered for the advanced werewolf changes its model to match the
 * entity's form, and keeps one model object per form. Every frame must draw the head banner
 * exactly once, in the HEAD display context. The form is set through the UUID, and the drawn items
 * are read back from the client's ItemInHandRenderer, which is cleared before each frame.
 */
package co.ralsaren.werewolves;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import co.ralsaren.TestWorld;

import com.mojang.blaze3d.vertex.PoseStack;

import de.teamlapen.werewolves.api.entities.werewolf.WerewolfForm;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

class AdvancedWerewolfRendererTest {
    /** Draws the werewolf in the given form; the items drawn in that frame. */
    private static List<ItemInHandRenderer.Rendered> render(AdvancedWerewolfRenderer renderer, AdvancedWerewolfEntity wolf, long uuidBits) {
        // The form follows the UUID's lowest bit, so 0L gives BEAST and 1L gives SURVIVALIST, as
        // the asserts after each call confirm.
        wolf.setUUID(new UUID(0L, uuidBits));
        ItemInHandRenderer items = Minecraft.getInstance().getEntityRenderDispatcher().getItemInHandRenderer();
        // Clearing first keeps items drawn in earlier frames out of the list this frame returns.
        items.clearRenderedItems();
        renderer.render(wolf, 0F, 0F, new PoseStack(), new MultiBufferSource.BufferSource(), 0xF000F0);
        return items.renderedItems();
    }

    @Test
    void theRegisteredRendererFollowsTheFormAndDrawsTheHeadBannerOncePerFrame() {
        AdvancedWerewolfEntity wolf = AdvancedWerewolfRegistry.ADVANCED_WEREWOLF.get().create(TestWorld.start().overworld());
        ItemStack banner = new ItemStack(Items.WHITE_BANNER);
        wolf.setItemSlot(EquipmentSlot.HEAD, banner);
        AdvancedWerewolfRenderer renderer = assertInstanceOf(AdvancedWerewolfRenderer.class,
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(wolf));

        List<ItemInHandRenderer.Rendered> beastFrame = render(renderer, wolf, 0L);
        assertEquals(WerewolfForm.BEAST, wolf.getForm());
        Object beastModel = renderer.getModel();
        List<ItemInHandRenderer.Rendered> survivalistFrame = render(renderer, wolf, 1L);
        assertEquals(WerewolfForm.SURVIVALIST, wolf.getForm());
        Object survivalistModel = renderer.getModel();
        // Drawing the same form again must reuse the same model object instead of building a new
        // one.
        List<ItemInHandRenderer.Rendered> sameFormFrame = render(renderer, wolf, 1L);
        assertSame(survivalistModel, renderer.getModel());
        // Going back to BEAST must bring back the very first model object, so models are kept per
        // form and not rebuilt on each change.
        List<ItemInHandRenderer.Rendered> beastAgainFrame = render(renderer, wolf, 0L);

        assertNotSame(beastModel, survivalistModel);
        assertSame(beastModel, renderer.getModel());
        // Each frame, including the one that repeats a form, must draw the banner once, so a model
        // change neither drops nor doubles the banner layer.
        for (List<ItemInHandRenderer.Rendered> frame : List.of(beastFrame, survivalistFrame, sameFormFrame, beastAgainFrame)) {
            assertEquals(1, frame.size(), "one banner layer");
            assertSame(banner, frame.getFirst().stack());
            assertEquals(ItemDisplayContext.HEAD, frame.getFirst().displayContext());
        }
    }
}
