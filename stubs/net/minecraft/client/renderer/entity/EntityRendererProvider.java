// Stand-in for Minecraft (net.minecraft): makes the renderer of a kind of entity from what the client's renderers share.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What the renderers share. */
    class Context {
        private final ItemInHandRenderer itemInHandRenderer;

        /**
         * Only the item renderer; Minecraft's context shares far more.
         */
        public Context(ItemInHandRenderer itemInHandRenderer) {
            this.itemInHandRenderer = itemInHandRenderer;
        }

        public ItemInHandRenderer getItemInHandRenderer() {
            return itemInHandRenderer;
        }
    }
}
