// Stand-in for NeoForge (FML): the loaded mod, handed to a mod's constructor.
package net.neoforged.fml;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
