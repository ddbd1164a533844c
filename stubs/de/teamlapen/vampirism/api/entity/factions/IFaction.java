// Stand-in for Vampirism: a faction, known by its id, with the look of its villages.
package de.teamlapen.vampirism.api.entity.factions;

import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.resources.ResourceLocation;

public interface IFaction<T extends IFactionPlayer<T>> {
    ResourceLocation getID();

    IFactionVillage getVillageData();
}
