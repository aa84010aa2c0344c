// Stand-in for Minecraft's PacketByteBuf: a growable byte buffer with the game's encodings (VarInt, UTF-8 strings, packed positions).
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writer, reader;

    public void writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("read past the end of the buffer");
        return data[reader++];
    }

    public class_2540 method_52964(boolean v) { writeByte(v ? 1 : 0); return this; }
    public boolean readBoolean() { return readByte() != 0; }

    public class_2540 writeLong(long v) { for (int i = 7; i >= 0; i--) writeByte((int) (v >>> (i * 8))); return this; }
    public long readLong() { long v = 0; for (int i = 0; i < 8; i++) v = v << 8 | (readByte() & 0xFF); return v; }

    public class_2540 method_10804(int v) {
        while ((v & ~0x7F) != 0) { writeByte((v & 0x7F) | 0x80); v >>>= 7; }
        writeByte(v);
        return this;
    }

    public int method_10816() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            // A sixth byte without a continuation bit is still accepted; the game throws once a
            // VarInt passes five bytes.
            if (shift > 28) throw new IllegalStateException("VarInt too big");
        }
    }

    /**
     * No length cap here; the game's one-argument form limits strings to 32767 characters.
     */
    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String method_19772() {
        int n = method_10816();
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) bytes[i] = readByte();
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public class_2540 method_10788(String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        return method_10814(s);
    }

    public String method_10800(int max) {
        String s = method_19772();
        if (s.length() > max) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    public class_2540 method_10791(long v) {
        while ((v & ~0x7FL) != 0) { writeByte((int) (v & 0x7F) | 0x80); v >>>= 7; }
        writeByte((int) v);
        return this;
    }

    public long method_10792() {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = readByte();
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
            if (shift > 63) throw new IllegalStateException("VarLong too big");
        }
    }

    public class_2540 method_10797(java.util.UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public java.util.UUID method_10790() { return new java.util.UUID(readLong(), readLong()); }

    public class_2540 method_10807(class_2338 pos) { return writeLong(pos.method_10063()); }

    public class_2338 method_10811() {
        long v = readLong();
        return new class_2338((int) (v >> 38), (int) (v << 52 >> 52), (int) (v << 26 >> 38));
    }
}
