// Stand-in for Vampirism: the hunter skills this mod names.
package de.teamlapen.vampirism.entity.player.hunter.skills;

import java.util.function.Supplier;

import de.teamlapen.vampirism.api.entity.player.skills.ISkill;
import de.teamlapen.vampirism.entity.player.hunter.HunterPlayer;
import de.teamlapen.vampirism.entity.player.skills.Skill;

import net.minecraft.resources.ResourceLocation;

public final class HunterSkills {
    /** The stake execution skill. */
    public static final Supplier<ISkill<HunterPlayer>> STAKE2 = skill("stake2");

    private HunterSkills() {
    }

    /**
     * Makes the skill directly without registering it, where Vampirism's skills are registry
     * entries.
     */
    private static Supplier<ISkill<HunterPlayer>> skill(String name) {
        ISkill<HunterPlayer> skill = new Skill<>(ResourceLocation.fromNamespaceAndPath("vampirism", name));
        return () -> skill;
    }
}
