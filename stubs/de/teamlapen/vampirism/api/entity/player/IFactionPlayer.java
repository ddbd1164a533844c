// Stand-in for Vampirism: a player's side in the faction they belong to, with the skills they have.
package de.teamlapen.vampirism.api.entity.player;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.skills.ISkillHandler;

public interface IFactionPlayer<T extends IFactionPlayer<T>> {
    IPlayableFaction<T> getFaction();

    ISkillHandler<T> getSkillHandler();
}
