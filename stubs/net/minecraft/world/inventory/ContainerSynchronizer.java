// Stand-in for Minecraft (net.minecraft): sends the changes of a server menu to the client viewing it.
package net.minecraft.world.inventory;

@FunctionalInterface
public interface ContainerSynchronizer {
    /** The tracked value at the index changed to the value. */
    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
