// Stand-in for Minecraft (net.minecraft): a named-binary-tag value.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
