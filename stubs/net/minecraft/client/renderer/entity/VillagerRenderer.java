// Stand-in for Minecraft (net.minecraft): the villager renderer, drawing the villager model.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.world.entity.npc.Villager;

public class VillagerRenderer extends LivingEntityRenderer<Villager, VillagerModel<Villager>> {
    public VillagerRenderer(EntityRendererProvider.Context context) {
        // Adds no layers, unlike Minecraft's.
        super(context, new VillagerModel<>(), 0.5F);
    }
}
