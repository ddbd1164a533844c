// Stand-in for Minecraft (net.minecraft): reads a gzipped named-binary-tag file, such as a structure template.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** The root compound of the gzipped stream; bytes read as booleans (in lists as ints), shorts as ints; longs, byte and long arrays have no list tags here. */
    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        DataInputStream input = new DataInputStream(new GZIPInputStream(stream));
        if (input.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound");
        }
        input.readUTF();
        return (CompoundTag) read(input, Tag.TAG_COMPOUND);
    }

    private static Object read(DataInputStream input, byte type) throws IOException {
        switch (type) {
            case 1: return input.readByte() != 0;
            case 2: return (int) input.readShort();
            case 3: return input.readInt();
            case 4: return input.readLong();
            case 5: return input.readFloat();
            case 6: return input.readDouble();
            case 7: input.skipNBytes(input.readInt()); return null;
            case 8: return input.readUTF();
            case 9: {
                byte elementType = input.readByte();
                int size = input.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    Object element = read(input, elementType);
                    list.add(switch (element) {
                        case Boolean flag -> IntTag.valueOf(flag ? 1 : 0);
                        case Integer number -> IntTag.valueOf(number);
                        case Float number -> FloatTag.valueOf(number);
                        case Double number -> DoubleTag.valueOf(number);
                        case String text -> StringTag.valueOf(text);
                        case Tag tag -> tag;
                        default -> throw new IOException("Unsupported list element type " + elementType);
                    });
                }
                return list;
            }
            case 10: {
                CompoundTag tag = new CompoundTag();
                for (byte child = input.readByte(); child != 0; child = input.readByte()) {
                    String key = input.readUTF();
                    switch (read(input, child)) {
                        case Boolean value -> tag.putBoolean(key, value);
                        case Integer value -> tag.putInt(key, value);
                        case Long value -> tag.putLong(key, value);
                        case Float value -> tag.putFloat(key, value);
                        case Double value -> tag.putDouble(key, value);
                        case String value -> tag.putString(key, value);
                        case int[] value -> tag.putIntArray(key, value);
                        case Tag value -> tag.put(key, value);
                        case null, default -> { }
                    }
                }
                return tag;
            }
            case 11: {
                int[] array = new int[input.readInt()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = input.readInt();
                }
                return array;
            }
            case 12: input.skipNBytes(8L * input.readInt()); return null;
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
