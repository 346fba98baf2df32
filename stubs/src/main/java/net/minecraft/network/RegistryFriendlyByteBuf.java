// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: a plain first-in first-out byte buffer
// (no netty), big-endian like the real one.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Holds no registry access, unlike the real one, which wraps a netty ByteBuf with one.
 */
public class RegistryFriendlyByteBuf {
    private byte[] bytes = new byte[64];
    private int readIndex;
    private int writeIndex;

    private ByteBuffer write(int size) {
        if (writeIndex + size > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, writeIndex + size));
        ByteBuffer buffer = ByteBuffer.wrap(bytes, writeIndex, size);
        writeIndex += size;
        return buffer;
    }

    private ByteBuffer read(int size) {
        if (readIndex + size > writeIndex) throw new IndexOutOfBoundsException("read past the written bytes");
        ByteBuffer buffer = ByteBuffer.wrap(bytes, readIndex, size);
        readIndex += size;
        return buffer;
    }

    public int readableBytes() { return writeIndex - readIndex; }

    public RegistryFriendlyByteBuf writeLong(long value) { write(8).putLong(value); return this; }
    public RegistryFriendlyByteBuf writeInt(int value) { write(4).putInt(value); return this; }
    public RegistryFriendlyByteBuf writeFloat(float value) { write(4).putFloat(value); return this; }
    public RegistryFriendlyByteBuf writeBoolean(boolean value) { write(1).put((byte) (value ? 1 : 0)); return this; }
    public RegistryFriendlyByteBuf writeUUID(UUID value) { return writeLong(value.getMostSignificantBits()).writeLong(value.getLeastSignificantBits()); }

    public long readLong() { return read(8).getLong(); }
    public int readInt() { return read(4).getInt(); }
    public float readFloat() { return read(4).getFloat(); }
    public boolean readBoolean() { return read(1).get() != 0; }
    public UUID readUUID() { return new UUID(readLong(), readLong()); }
}
