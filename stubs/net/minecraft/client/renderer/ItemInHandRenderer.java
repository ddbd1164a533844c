// Stand-in for Minecraft (net.minecraft): draws items held or worn by entities; here it keeps each item it was asked to draw.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    /** An item drawn: whose it is, the stack, how it is shown and the pose it was drawn in. */
    public record Rendered(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, PoseStack.Pose pose) {
    }

    private final List<Rendered> rendered = new ArrayList<>();

    /** Draws the stack in the current pose; an empty stack draws nothing. */
    public void renderItem(LivingEntity entity, ItemStack stack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        if (!stack.isEmpty()) {
            // Only recorded; Minecraft draws the item's model into the buffer.
            rendered.add(new Rendered(entity, stack, displayContext, poseStack.last()));
        }
    }

    /** The items drawn since the last clear, oldest first. */
    public List<Rendered> renderedItems() {
        return List.copyOf(rendered);
    }

    public void clearRenderedItems() {
        rendered.clear();
    }
}
