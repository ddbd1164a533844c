// Stand-in for Minecraft (net.minecraft): one banner pattern (its texture id and name key).
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;

public record BannerPattern(ResourceLocation assetId, String translationKey) {
}
