// Stand-in for Minecraft (net.minecraft): the client's renderers, one a kind of entity, and the item renderer they share.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    /** The renderer of each kind of entity, made when the client loads its resources. */
    public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    /** The renderer of the entity's type, or null when none was registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // Players too; Minecraft gives players their own renderers by skin model.
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }
}
