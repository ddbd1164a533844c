// Stand-in for Minecraft (net.minecraft): the kinds of synced entity values.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> INT = () -> "int";
    public static final EntityDataSerializer<String> STRING = () -> "string";

    private EntityDataSerializers() {
    }
}
