// Stand-in for NeoForge: what NeoForge adds to every entity.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IEntityExtension {
    /** Data that mods keep on the entity; saved and loaded with it. */
    CompoundTag getPersistentData();

    /** Whether the entity is in its level's entity list: set when the level adds it, cleared when it is removed. */
    boolean isAddedToLevel();

    /** Called by the level once it has added the entity. */
    void onAddedToLevel();

    /** Called by the level once it has removed the entity. */
    void onRemovedFromLevel();
}
