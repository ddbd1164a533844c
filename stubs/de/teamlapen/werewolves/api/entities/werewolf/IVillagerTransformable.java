// Stand-in for Werewolves: a villager that can side with the werewolves (Minecraft's Villager implements it).
package de.teamlapen.werewolves.api.entities.werewolf;

public interface IVillagerTransformable {
    /** Sets whether this villager belongs to the werewolf faction, and so may turn into a werewolf. */
    void setWerewolfFaction(boolean werewolfFaction);
}
