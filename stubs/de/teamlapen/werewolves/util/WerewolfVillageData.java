// Stand-in for Werewolves: the werewolf faction's villages, here their banner.
package de.teamlapen.werewolves.util;

import de.teamlapen.werewolves.api.WReference;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public final class WerewolfVillageData {
    private WerewolfVillageData() {
    }

    /** A new banner in the werewolf faction's colours and patterns. */
    public static ItemStack createBanner(RegistryAccess registries) {
        return WReference.WEREWOLF_FACTION.getVillageData().getBanner(registries);
    }
}
