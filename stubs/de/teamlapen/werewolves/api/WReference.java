// Stand-in for Werewolves: the werewolf faction, registered in Vampirism's faction registry.
package de.teamlapen.werewolves.api;

import de.teamlapen.vampirism.api.VampirismAPI;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.entity.factions.FactionVillage;
import de.teamlapen.werewolves.entities.player.werewolf.WerewolfPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public final class WReference {
    public static final IPlayableFaction<WerewolfPlayer> WEREWOLF_FACTION = VampirismAPI.factionRegistry().registerPlayableFaction(ResourceLocation.fromNamespaceAndPath("werewolves", "werewolf"), WerewolfPlayer::new,
            new FactionVillage(new FactionVillage.Layer("base", DyeColor.BROWN), new FactionVillage.Layer("triangles_bottom", DyeColor.WHITE), new FactionVillage.Layer("border", DyeColor.BLACK)));

    private WReference() {
    }
}
