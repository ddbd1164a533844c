// Stand-in for Vampirism: a faction a player can join; it gives each member its faction player.
package de.teamlapen.vampirism.api.entity.factions;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.world.entity.player.Player;

public interface IPlayableFaction<T extends IFactionPlayer<T>> extends IFaction<T> {
    /** The faction's side of a player who is a member of it. */
    T createFactionPlayer(Player player);
}
