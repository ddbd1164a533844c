// Stand-in for Minecraft (net.minecraft): a list of tags of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    /** The compound at the index, or a new empty one when the element is no compound. */
    public CompoundTag getCompound(int index) {
        // An index out of range throws here; Minecraft's getters give the default value instead.
        return list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public String getString(int index) {
        return list.get(index) instanceof StringTag tag ? tag.getAsString() : "";
    }

    public int getInt(int index) {
        return list.get(index) instanceof IntTag tag ? tag.getAsInt() : 0;
    }

    public double getDouble(int index) {
        return list.get(index) instanceof DoubleTag tag ? tag.getAsDouble() : 0D;
    }

    public float getFloat(int index) {
        return list.get(index) instanceof FloatTag tag ? tag.getAsFloat() : 0F;
    }

    /** The type id of its elements, or 0 while it is empty. */
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.getFirst().getId();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        list.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }
}
