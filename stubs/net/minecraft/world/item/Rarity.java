// Stand-in for Minecraft (net.minecraft): how rare an item is, shown by its name colour.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
