// Stand-in for Minecraft (net.minecraft): one player's progress on each advancement.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new LinkedHashMap<>();
    /** The criteria met before, by advancement id, as read from the world folder. */
    private final CompoundTag saved;

    private ServerPlayer player;

    public PlayerAdvancements(CompoundTag saved) {
        this.saved = saved;
    }

    /** The player whose progress this is, named when chat announces an advancement. */
    public void setPlayer(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> {
            AdvancementProgress started = new AdvancementProgress(advancement.value().criteria());
            saved.getCompound(id.toString()).getAllKeys().forEach(started::grantProgress);
            return started;
        });
    }

    /** The criteria met so far, by advancement id. */
    public CompoundTag save() {
        CompoundTag tag = saved.copy();
        progress.forEach((id, started) -> {
            CompoundTag criteria = new CompoundTag();
            started.getCompletedCriteria().forEach(criterion -> criteria.putBoolean(criterion, true));
            tag.put(id.toString(), criteria);
        });
        return tag;
    }

    /** Grants the criterion of the advancement; true when that was new. Chat announces an advancement with a display when it is done. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress started = getOrStartProgress(advancement);
        if (!started.grantProgress(criterion)) {
            return false;
        }
        // No rewards are given here and the announceAdvancements game rule is not checked; the
        // game does both when an advancement is done.
        advancement.value().display().filter(display -> started.isDone() && display.shouldAnnounceChat() && player != null)
                .ifPresent(display -> player.getServer().getPlayerList().broadcastSystemMessage(Component.literal(
                        player.getName().getString() + " " + display.type().announcement() + " [" + display.title().getString() + "]"), false));
        return true;
    }
}
