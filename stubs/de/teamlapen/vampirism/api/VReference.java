// Stand-in for Vampirism: references to Vampirism's factions and their ids.
package de.teamlapen.vampirism.api;

import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.entity.factions.FactionVillage;
import de.teamlapen.vampirism.entity.player.hunter.HunterPlayer;
import de.teamlapen.vampirism.entity.player.vampire.VampirePlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

/**
 * Holds the ids of the hunter and vampire factions and registers both as playable factions, each
 * with its village banner layers, when first loaded.
 */
public final class VReference {
    public static final ResourceLocation HUNTER_FACTION_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "hunter");
    public static final ResourceLocation VAMPIRE_FACTION_ID = ResourceLocation.fromNamespaceAndPath("vampirism", "vampire");
    public static final IPlayableFaction<HunterPlayer> HUNTER_FACTION = VampirismAPI.factionRegistry().registerPlayableFaction(HUNTER_FACTION_ID, HunterPlayer::new,
            new FactionVillage(new FactionVillage.Layer("base", DyeColor.BLUE), new FactionVillage.Layer("cross", DyeColor.WHITE), new FactionVillage.Layer("border", DyeColor.BLACK)));
    public static final IPlayableFaction<VampirePlayer> VAMPIRE_FACTION = VampirismAPI.factionRegistry().registerPlayableFaction(VAMPIRE_FACTION_ID, VampirePlayer::new,
            new FactionVillage(new FactionVillage.Layer("base", DyeColor.BLACK), new FactionVillage.Layer("triangles_top", DyeColor.RED), new FactionVillage.Layer("border", DyeColor.RED)));

    private VReference() {
    }
}
