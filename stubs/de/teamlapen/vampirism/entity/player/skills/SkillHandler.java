// Stand-in for Vampirism: the set of skills a faction player has enabled.
package de.teamlapen.vampirism.entity.player.skills;

import java.util.LinkedHashSet;
import java.util.Set;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.api.entity.player.skills.ISkillHandler;

public class SkillHandler<T extends IFactionPlayer<T>> implements ISkillHandler<T> {
    private final Set<ISkill<T>> enabledSkills = new LinkedHashSet<>();

    @Override
    public boolean isSkillEnabled(ISkill<T> skill) {
        return enabledSkills.contains(skill);
    }

    @Override
    public void enableSkill(ISkill<T> skill) {
        // Only records the skill, whereas Vampirism's handler also applies the skill to the player
        // on enabling.
        enabledSkills.add(skill);
    }
}
