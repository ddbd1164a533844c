// Stand-in for Minecraft (net.minecraft): where an entity type may be placed when it spawns.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
