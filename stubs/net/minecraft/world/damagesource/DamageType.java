// Stand-in for Minecraft (net.minecraft): a kind of damage, known by its registry key.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
