// Stand-in for Vampirism: a skill, known by its id.
package de.teamlapen.vampirism.entity.player.skills;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkill;

import net.minecraft.resources.ResourceLocation;

public class Skill<T extends IFactionPlayer<T>> implements ISkill<T> {
    private final ResourceLocation id;

    public Skill(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Skill{" + id + "}";
    }
}
