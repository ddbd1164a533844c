// Stand-in for Minecraft (net.minecraft): the villager model; its head pivots on top of the body, at the model origin.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public class VillagerModel<T extends Entity> {
    private final ModelPart head = new ModelPart(0F, 0F, 0F);

    public ModelPart getHead() {
        return head;
    }
}
