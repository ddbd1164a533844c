// Stand-in for Vampirism: the faction registry, keeping the factions by id.
package de.teamlapen.vampirism.entity.factions;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import de.teamlapen.vampirism.api.entity.factions.IFaction;
import de.teamlapen.vampirism.api.entity.factions.IFactionEntity;
import de.teamlapen.vampirism.api.entity.factions.IFactionRegistry;
import de.teamlapen.vampirism.api.entity.factions.IFactionVillage;
import de.teamlapen.vampirism.api.entity.factions.IPlayableFaction;
import de.teamlapen.vampirism.api.entity.player.IFactionPlayer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class FactionRegistry implements IFactionRegistry {
    private final Map<ResourceLocation, IFaction<?>> factions = new LinkedHashMap<>();

    @Override
    public IFaction<?> getFaction(Entity entity) {
        if (entity instanceof IFactionEntity factionEntity) {
            return factionEntity.getFaction();
        }
        if (entity instanceof Player player) {
            return FactionPlayerHandler.get(player).getCurrentFaction();
        }
        return null;
    }

    @Override
    public IFaction<?> getFactionByID(ResourceLocation id) {
        return factions.get(id);
    }

    @Override
    public <T extends IFactionPlayer<T>> IPlayableFaction<T> registerPlayableFaction(ResourceLocation id, Function<Player, T> playerFactory, IFactionVillage villageData) {
        if (factions.containsKey(id)) {
            throw new IllegalStateException("Faction " + id + " is already registered");
        }
        PlayableFaction<T> faction = new PlayableFaction<>(id, playerFactory, villageData);
        factions.put(id, faction);
        return faction;
    }
}
