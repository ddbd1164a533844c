// Stand-in for Minecraft (net.minecraft): a renderer that render layers draw on top of, with the model they follow.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface RenderLayerParent<T extends Entity, M> {
    /**
     * Minecraft's also gives the entity's texture.
     */
    M getModel();
}
