// Stand-in for Vampirism: the registry of factions, which also tells which faction an entity belongs to.
package de.teamlapen.vampirism.api.entity.factions;

import java.util.function.Function;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public interface IFactionRegistry {
    /** The faction of a faction mob, or of a player from their FactionPlayerHandler; null for anything else. */
    IFaction<?> getFaction(Entity entity);

    /** The registered faction with the id, or null. */
    IFaction<?> getFactionByID(ResourceLocation id);

    /** Creates a faction players can join and registers it under its id, which must be new. */
    <T extends IFactionPlayer<T>> IPlayableFaction<T> registerPlayableFaction(ResourceLocation id, Function<Player, T> playerFactory, IFactionVillage villageData);
}
