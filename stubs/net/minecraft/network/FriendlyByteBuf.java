// Stand-in for Minecraft (net.minecraft): a byte buffer that packets are written to and read from.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    private ByteBuffer writable(int length) {
        if (writerIndex + length > bytes.length) {
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writerIndex + length));
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writerIndex, length);
        writerIndex += length;
        return buffer;
    }

    private ByteBuffer readable(int length) {
        if (readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readerIndex, length);
        readerIndex += length;
        return buffer;
    }

    public FriendlyByteBuf writeInt(int value) {
        writable(Integer.BYTES).putInt(value);
        return this;
    }

    public int readInt() {
        return readable(Integer.BYTES).getInt();
    }

    public FriendlyByteBuf writeLong(long value) {
        writable(Long.BYTES).putLong(value);
        return this;
    }

    public long readLong() {
        return readable(Long.BYTES).getLong();
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        // Writes the ordinal as a fixed four-byte int; the game's FriendlyByteBuf writes it as a
        // VarInt.
        return writeInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readInt()];
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }
}
