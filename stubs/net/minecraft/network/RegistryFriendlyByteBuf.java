// Stand-in for Minecraft (net.minecraft): a packet buffer that can also carry registry entries.
package net.minecraft.network;

/**
 * Holds no registries.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
