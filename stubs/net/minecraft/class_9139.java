// Stand-in for Minecraft's PacketCodec: writes a value into a buffer and reads it back.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    /** A codec from an encoder taking (buffer, value) and a decoder. */
    static <B, V> class_9139<B, V> method_56437(java.util.function.BiConsumer<B, V> encoder, java.util.function.Function<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) { return decoder.apply(buf); }
            public void encode(B buf, V v) { encoder.accept(buf, v); }
        };
    }

    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            public V decode(B buf) { return value; }
            public void encode(B buf, V v) {}
        };
    }
}
