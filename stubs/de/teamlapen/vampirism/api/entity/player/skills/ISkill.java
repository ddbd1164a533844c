// Stand-in for Vampirism: a skill that a faction player can enable.
package de.teamlapen.vampirism.api.entity.player.skills;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

public interface ISkill<T extends IFactionPlayer<T>> {
}
