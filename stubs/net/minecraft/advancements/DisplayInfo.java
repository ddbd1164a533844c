// Stand-in for Minecraft (net.minecraft): how an advancement shows: its title, its frame, and whether chat announces it.
package net.minecraft.advancements;

import net.minecraft.network.chat.Component;

public record DisplayInfo(Component title, AdvancementType type, boolean shouldAnnounceChat) {
}
