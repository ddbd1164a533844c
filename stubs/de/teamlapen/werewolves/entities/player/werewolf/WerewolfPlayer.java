// Stand-in for Werewolves: a player's side in the werewolf faction.
package de.teamlapen.werewolves.entities.player.werewolf;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.entity.player.FactionBasePlayer;
import de.teamlapen.werewolves.api.WReference;

import net.minecraft.world.entity.player.Player;

public class WerewolfPlayer extends FactionBasePlayer<WerewolfPlayer> {
    public WerewolfPlayer(Player player) {
        super(player);
    }

    @Override
    public IPlayableFaction<WerewolfPlayer> getFaction() {
        return WReference.WEREWOLF_FACTION;
    }
}
