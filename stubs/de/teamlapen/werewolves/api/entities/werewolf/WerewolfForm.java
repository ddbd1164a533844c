// Stand-in for Werewolves: the forms a werewolf takes.
package de.teamlapen.werewolves.api.entities.werewolf;

public enum WerewolfForm {
    BEAST, SURVIVALIST
}
