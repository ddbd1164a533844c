// Stand-in for Minecraft (net.minecraft): an advancement's frame, with the words chat announces it by.
package net.minecraft.advancements;

public enum AdvancementType {
    TASK("has made the advancement"),
    CHALLENGE("has completed the challenge"),
    GOAL("has reached the goal");

    private final String announcement;

    AdvancementType(String announcement) {
        this.announcement = announcement;
    }

    public String announcement() {
        return announcement;
    }
}
