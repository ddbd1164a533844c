// Stand-in for Vampirism: a player's side in the hunter faction.
package de.teamlapen.vampirism.entity.player.hunter;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.entity.player.FactionBasePlayer;

import net.minecraft.world.entity.player.Player;

public class HunterPlayer extends FactionBasePlayer<HunterPlayer> {
    public HunterPlayer(Player player) {
        super(player);
    }

    @Override
    public IPlayableFaction<HunterPlayer> getFaction() {
        return VReference.HUNTER_FACTION;
    }
}
