// Stand-in for Vampirism: an entity that belongs to a faction (hunters, vampires, werewolves implement it).
package de.teamlapen.vampirism.api.entity.factions;

public interface IFactionEntity {
    IFaction<?> getFaction();
}
