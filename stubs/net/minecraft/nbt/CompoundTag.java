// Stand-in for Minecraft (net.minecraft): a map of named values; a missing key reads as 0, false or "".
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept here; Minecraft's hash map does not keep it.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putUUID(String key, UUID value) {
        // Minecraft stores four ints, which getIntArray returns; here it gives none.
        values.put(key, value);
    }

    public void putIntArray(String key, int[] value) {
        // Copied here; Minecraft keeps the caller's array.
        values.put(key, value.clone());
    }

    public Tag put(String key, Tag value) {
        Object previous = values.put(key, value);
        return previous instanceof Tag tag ? tag : null;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number value ? value.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number value ? value.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number value ? value.floatValue() : 0F;
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Number value ? value.doubleValue() : 0D;
    }

    public boolean getBoolean(String key) {
        // Only a stored boolean is true; Minecraft reads any number's low byte.
        return values.get(key) instanceof Boolean value && value;
    }

    /** The int array stored under the key, or an empty one. */
    public int[] getIntArray(String key) {
        return values.get(key) instanceof int[] value ? value : new int[0];
    }

    /** The id under the key, also as the game stores it: four ints, as read back from a file. */
    public UUID getUUID(String key) {
        return values.get(key) instanceof int[] ints ? new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL) : (UUID) values.get(key);
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof UUID || values.get(key) instanceof int[] ints && ints.length == 4;
    }

    /** The compound stored under the key, or a new empty one. */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    /** The list stored under the key when its elements are of that type (or it is empty), else a new empty one. */
    public ListTag getList(String key, int type) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type)) {
            return list;
        }
        return new ListTag();
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    /** Whether a value of that tag type is stored under the key; TAG_ANY_NUMERIC matches any number. */
    public boolean contains(String key, int type) {
        Object value = values.get(key);
        byte stored = switch (value) {
            case null -> 0;
            case Tag tag -> tag.getId();
            case Boolean ignored -> TAG_BYTE;
            case Integer ignored -> TAG_INT;
            case Long ignored -> TAG_LONG;
            case Float ignored -> TAG_FLOAT;
            case Double ignored -> TAG_DOUBLE;
            case String ignored -> TAG_STRING;
            default -> TAG_INT_ARRAY;
        };
        return stored == type || type == TAG_ANY_NUMERIC && stored >= TAG_BYTE && stored <= TAG_DOUBLE;
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> getAllKeys() {
        return values.keySet();
    }

    /** The value stored under the key as it is kept here, for NbtIo. */
    Object raw(String key) {
        return values.get(key);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy() : value instanceof int[] array ? array.clone() : value));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        // Int arrays compare by identity here, so a copy holding one differs from its source;
        // Minecraft compares contents.
        return other instanceof CompoundTag tag && tag.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    /** The value under the key written as SNBT ("" when there is none). */
    public String getAsSnbt(String key) {
        return values.containsKey(key) ? snbt(values.get(key)) : "";
    }

    /** SNBT, as the game prints data: {key: value, ...}, numbers with their type's suffix, texts quoted. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{");
        values.forEach((key, value) -> text.append(text.length() > 1 ? ", " : "")
                .append(key.matches("[A-Za-z0-9._+-]+") ? key : snbt(key)).append(": ").append(snbt(value)));
        return text.append('}').toString();
    }

    /** A UUID as the game stores it: four ints, most significant first. */
    static int[] ints(UUID id) {
        return new int[] {(int) (id.getMostSignificantBits() >> 32), (int) id.getMostSignificantBits(),
                (int) (id.getLeastSignificantBits() >> 32), (int) id.getLeastSignificantBits()};
    }

    private static String snbt(Object value) {
        return switch (value) {
            case Boolean flag -> flag ? "1b" : "0b";
            case Long number -> number + "L";
            case Float number -> number + "f";
            case Double number -> number + "d";
            case String string -> StringTag.valueOf(string).toString();
            case UUID id -> snbt(ints(id));
            case int[] array -> java.util.Arrays.toString(array).replace("[", "[I; ");
            default -> String.valueOf(value);
        };
    }
}
