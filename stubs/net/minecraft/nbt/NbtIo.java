// Stand-in for Minecraft (net.minecraft): reads and writes a compound as a gzip-compressed binary NBT file, the game's save format.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the compound to the file (its folders made as needed), through a temporary file so a failed write leaves the old one. */
    public static void writeCompressed(CompoundTag tag, Path file) {
        // Failures leave as UncheckedIOException here; the game's NbtIo.writeCompressed declares a
        // checked IOException instead.
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Path written = file.resolveSibling(file.getFileName() + "_new");
            try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(written)))) {
                out.writeByte(Tag.TAG_COMPOUND);
                out.writeUTF("");
                writeCompound(tag, out);
            }
            Files.move(written, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** The compound in the file, or null when there is no such file. */
    public static CompoundTag readCompressed(Path file) {
        // A missing file gives null in this stub, unlike the game's NbtIo, which fails when it
        // opens the file.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (InputStream stream = Files.newInputStream(file)) {
            return readCompressed(stream);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** The compound in the gzip-compressed stream, such as a structure template's file. */
    public static CompoundTag readCompressed(InputStream stream) throws IOException {
        // No NbtAccounter size limit applies to this read, unlike the game's reader.
        DataInputStream in = new DataInputStream(new GZIPInputStream(stream));
        if (in.readByte() != Tag.TAG_COMPOUND) {
            throw new IOException("Not a compound");
        }
        in.readUTF();
        return readCompound(in);
    }

    /** A boolean is a byte, a UUID four ints, as the game stores them. */
    private static byte type(Object value) {
        return switch (value) {
            case Tag tag -> tag.getId();
            case Boolean ignored -> Tag.TAG_BYTE;
            case Integer ignored -> Tag.TAG_INT;
            case Long ignored -> Tag.TAG_LONG;
            case Float ignored -> Tag.TAG_FLOAT;
            case Double ignored -> Tag.TAG_DOUBLE;
            case String ignored -> Tag.TAG_STRING;
            default -> Tag.TAG_INT_ARRAY;
        };
    }

    private static void writeCompound(CompoundTag tag, DataOutputStream out) throws IOException {
        for (String key : tag.getAllKeys()) {
            Object value = tag.raw(key);
            out.writeByte(type(value));
            out.writeUTF(key);
            writePayload(value, out);
        }
        out.writeByte(0);
    }

    private static void writePayload(Object value, DataOutputStream out) throws IOException {
        switch (value) {
            case CompoundTag compound -> writeCompound(compound, out);
            case ListTag list -> {
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag element : list) {
                    writePayload(element, out);
                }
            }
            case Boolean flag -> out.writeByte(flag ? 1 : 0);
            case Integer number -> out.writeInt(number);
            case Long number -> out.writeLong(number);
            case Float number -> out.writeFloat(number);
            case Double number -> out.writeDouble(number);
            case DoubleTag number -> out.writeDouble(number.getAsDouble());
            case IntTag number -> out.writeInt(number.getAsInt());
            case FloatTag number -> out.writeFloat(number.getAsFloat());
            case StringTag text -> out.writeUTF(text.getAsString());
            case String text -> out.writeUTF(text);
            case UUID id -> writePayload(CompoundTag.ints(id), out);
            case int[] array -> {
                out.writeInt(array.length);
                for (int element : array) {
                    out.writeInt(element);
                }
            }
            default -> throw new IOException("Cannot write " + value.getClass());
        }
    }

    private static CompoundTag readCompound(DataInputStream in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            switch (type) {
                // Every byte tag comes back as a boolean, so a stored byte of 5 is saved again as
                // 1; the game keeps byte values.
                case Tag.TAG_BYTE -> tag.putBoolean(key, in.readByte() != 0);
                case Tag.TAG_INT -> tag.putInt(key, in.readInt());
                case Tag.TAG_LONG -> tag.putLong(key, in.readLong());
                case Tag.TAG_FLOAT -> tag.putFloat(key, in.readFloat());
                case Tag.TAG_DOUBLE -> tag.putDouble(key, in.readDouble());
                case Tag.TAG_STRING -> tag.putString(key, in.readUTF());
                case Tag.TAG_INT_ARRAY -> tag.putIntArray(key, readIntArray(in));
                default -> tag.put(key, readTag(type, in));
            }
        }
        return tag;
    }

    private static Tag readTag(byte type, DataInputStream in) throws IOException {
        return switch (type) {
            case Tag.TAG_COMPOUND -> readCompound(in);
            case Tag.TAG_DOUBLE -> DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_INT -> IntTag.valueOf(in.readInt());
            case Tag.TAG_FLOAT -> FloatTag.valueOf(in.readFloat());
            case Tag.TAG_STRING -> StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST -> {
                byte elementType = in.readByte();
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(readTag(elementType, in));
                }
                yield list;
            }
            // Shorts, byte and long arrays, and lists of bytes or longs throw here, though the
            // game reads every tag type.
            default -> throw new IOException("Unknown tag type " + type);
        };
    }

    private static int[] readIntArray(DataInputStream in) throws IOException {
        int[] array = new int[in.readInt()];
        for (int i = 0; i < array.length; i++) {
            array[i] = in.readInt();
        }
        return array;
    }
}
