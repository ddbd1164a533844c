// Stand-in for Minecraft (net.minecraft): a change to an attribute's value, known by its id.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    /** In order: added to the base, then base-times-amount added, then the total multiplied by (1 + amount). */
    public enum Operation {
        ADD_VALUE, ADD_MULTIPLIED_BASE, ADD_MULTIPLIED_TOTAL
    }
}
