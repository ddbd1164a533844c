// Stand-in for Minecraft (net.minecraft): the layer that draws what an entity wears on its head.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

public class CustomHeadLayer {
    /**
     * From the head's pivot to where a worn item sits: the middle of the head, half its height up
     * (model y points down); a head is 8 pixels tall, a villager's 10.
     */
    public static void translateToHead(PoseStack poseStack, boolean villager) {
        // Moved only; Minecraft also turns and scales the item.
        poseStack.translate(0F, -(villager ? 5F : 4F) / 16F, 0F);
    }
}
