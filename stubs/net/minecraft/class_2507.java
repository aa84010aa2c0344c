// Stand-in for Minecraft's NbtIo: gzipped binary NBT files, read and written as the game does.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {}

    public static void method_30614(class_2487 nbt, Path path) throws IOException {
        // Parent directories are created here; the game's writer does not create them.
        Files.createDirectories(path.getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(path)))) {
            out.writeByte(10);
            out.writeUTF("");
            nbt.write(out);
        }
    }

    public static class_2487 method_30613(Path path, class_2505 tracker) throws IOException {
        try (InputStream in = Files.newInputStream(path)) { return method_10629(in, tracker); }
    }

    /**
     * The tracker is ignored, so no size or depth limit applies, unlike the game, which stops
     * reading past its quota.
     */
    public static class_2487 method_10629(InputStream in, class_2505 tracker) throws IOException {
        return method_10627(new DataInputStream(new BufferedInputStream(new GZIPInputStream(in))));
    }

    public static class_2487 method_10627(DataInput in) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (class_2487) read(in, (byte) 10);
    }

    private static class_2520 read(DataInput in, byte type) throws IOException {
        switch (type) {
            case 1: return new class_2514(type, in.readByte());
            case 2: return new class_2514(type, in.readShort());
            case 3: return new class_2514(type, in.readInt());
            case 4: return new class_2514(type, in.readLong());
            case 5: return new class_2514(type, in.readFloat());
            case 6: return new class_2514(type, in.readDouble());
            case 8: return class_2519.method_23256(in.readUTF());
            case 11: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case 9: {
                byte t = in.readByte();
                int n = in.readInt();
                class_2499 l = new class_2499();
                for (int i = 0; i < n; i++) l.add(read(in, t));
                return l;
            }
            case 10: {
                class_2487 c = new class_2487();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    c.method_10566(key, read(in, t));
                }
                return c;
            }
            // Byte arrays (type 7) and long arrays (type 12) end up here and fail, though the game
            // reads both.
            default: throw new IOException("Unsupported tag type " + type);
        }
    }
}
