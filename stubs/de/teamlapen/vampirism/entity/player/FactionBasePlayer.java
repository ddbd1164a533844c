// Stand-in for Vampirism: the common part of a player's side in a faction: the player and their skills.
package de.teamlapen.vampirism.entity.player;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;
import de.teamlapen.vampirism.api.entity.player.skills.ISkillHandler;
import de.teamlapen.vampirism.entity.player.skills.SkillHandler;

import net.minecraft.world.entity.player.Player;

public abstract class FactionBasePlayer<T extends IFactionPlayer<T>> implements IFactionPlayer<T> {
    protected final Player player;
    private final SkillHandler<T> skillHandler = new SkillHandler<>();

    protected FactionBasePlayer(Player player) {
        this.player = player;
    }

    @Override
    public ISkillHandler<T> getSkillHandler() {
        return skillHandler;
    }
}
