// Stand-in for Minecraft (net.minecraft): data shared by a spawned group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
