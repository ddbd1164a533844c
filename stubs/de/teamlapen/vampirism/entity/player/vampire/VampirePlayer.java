// Stand-in for Vampirism: a player's side in the vampire faction.
package de.teamlapen.vampirism.entity.player.vampire;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.entity.player.FactionBasePlayer;

import net.minecraft.world.entity.player.Player;

public class VampirePlayer extends FactionBasePlayer<VampirePlayer> {
    public VampirePlayer(Player player) {
        super(player);
    }

    @Override
    public IPlayableFaction<VampirePlayer> getFaction() {
        return VReference.VAMPIRE_FACTION;
    }
}
