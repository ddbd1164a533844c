// Stand-in for Vampirism: how a faction's villages look, here their banner.
package de.teamlapen.vampirism.api.entity.factions;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public interface IFactionVillage {
    ItemStack getBanner(HolderLookup.Provider registries);
}
