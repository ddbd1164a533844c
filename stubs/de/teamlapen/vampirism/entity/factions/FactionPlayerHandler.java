// Stand-in for Vampirism: a player's membership of a faction: which one, at what level, and their lord level in it.
package de.teamlapen.vampirism.entity.factions;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class FactionPlayerHandler {
    private static final Map<Player, FactionPlayerHandler> HANDLERS = new WeakHashMap<>();

    private final Player player;
    private IPlayableFaction<?> currentFaction;
    private int currentLevel;
    private int lordLevel;
    /** The current faction's side of the player, made when first asked for. */
    private IFactionPlayer<?> factionPlayer;

    private FactionPlayerHandler(Player player) {
        this.player = player;
    }

    public static FactionPlayerHandler get(Player player) {
        synchronized (HANDLERS) {
            return HANDLERS.computeIfAbsent(player, FactionPlayerHandler::new);
        }
    }

    /** The player's side in their current faction, or empty when they are in none. */
    public static Optional<? extends IFactionPlayer<?>> getCurrentFactionPlayer(Player player) {
        return Optional.ofNullable(get(player).currentFactionPlayer());
    }

    public IPlayableFaction<?> getCurrentFaction() {
        return currentFaction;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    /** The faction the player is a lord of: their current faction while their lord level is above 0. */
    public IPlayableFaction<?> getLordFaction() {
        return lordLevel > 0 ? currentFaction : null;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    /** Joins the faction at the level, or leaves any faction when it is null or the level is 0; a change of faction ends the lordship. */
    public void setFactionAndLevel(IPlayableFaction<?> faction, int level) {
        if (faction == null || level <= 0) {
            faction = null;
            level = 0;
        }
        if (faction != currentFaction) {
            currentFaction = faction;
            factionPlayer = null;
            lordLevel = 0;
        }
        currentLevel = level;
    }

    /** Sets the lord level, which only a member of a faction can have. */
    public void setLordLevel(int level) {
        lordLevel = currentFaction == null ? 0 : Math.max(0, level);
    }

    /** The faction, level and lord level, as the player's save keeps them. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (currentFaction != null) {
            tag.putString("faction", currentFaction.getID().toString());
        }
        tag.putInt("level", currentLevel);
        tag.putInt("lord_level", lordLevel);
        return tag;
    }

    public void load(CompoundTag tag) {
        IFaction<?> faction = tag.contains("faction") ? VampirismAPI.factionRegistry().getFactionByID(ResourceLocation.parse(tag.getString("faction"))) : null;
        setFactionAndLevel(faction instanceof IPlayableFaction<?> playable ? playable : null, tag.getInt("level"));
        setLordLevel(tag.getInt("lord_level"));
    }

    private IFactionPlayer<?> currentFactionPlayer() {
        if (currentFaction != null && factionPlayer == null) {
            factionPlayer = currentFaction.createFactionPlayer(player);
        }
        return factionPlayer;
    }
}
