// Stand-in for Minecraft (net.minecraft): the kinds of saved data the data fixer upgrades; nothing is upgraded here.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
