// Stand-in for Werewolves: a villager that can side with the werewolves (Minecraft's Villager implements it).
package de.teamlapen.werewolves.api.entities.werewolf;

public interface IVillagerTransformable {
    /** Whether this villager belongs to the werewolf faction, and so may turn into a werewolf. */
    boolean isWerewolfFaction();

    void setWerewolfFaction(boolean werewolfFaction);
}
