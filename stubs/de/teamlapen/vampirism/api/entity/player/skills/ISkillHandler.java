// Stand-in for Vampirism: the skills a faction player has enabled.
package de.teamlapen.vampirism.api.entity.player.skills;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

public interface ISkillHandler<T extends IFactionPlayer<T>> {
    boolean isSkillEnabled(ISkill<T> skill);

    void enableSkill(ISkill<T> skill);
}
