// Stand-in for Vampirism: a faction players can join, with its id, village look and faction player maker.
package de.teamlapen.vampirism.entity.factions;

import java.util.function.Function;

import de.teamlapen.vampirism.api.entity.factions.IFactionVillage;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PlayableFaction<T extends IFactionPlayer<T>> implements IPlayableFaction<T> {
    private final ResourceLocation id;
    private final Function<Player, T> playerFactory;
    private final IFactionVillage villageData;

    public PlayableFaction(ResourceLocation id, Function<Player, T> playerFactory, IFactionVillage villageData) {
        this.id = id;
        this.playerFactory = playerFactory;
        this.villageData = villageData;
    }

    @Override
    public ResourceLocation getID() {
        return id;
    }

    @Override
    public IFactionVillage getVillageData() {
        return villageData;
    }

    @Override
    public T createFactionPlayer(Player player) {
        return playerFactory.apply(player);
    }

    @Override
    public String toString() {
        return "Faction{" + id + "}";
    }
}
