// Stand-in for Minecraft's AbstractNbtNumber; one class serves byte, short, int, long, float and double tags.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public class class_2514 implements class_2520 {
    private final byte type;
    private final Number value;

    class_2514(byte type, Number value) { this.type = type; this.value = value; }

    public Number method_10702() { return value; }
    public long method_10699() { return value.longValue(); }
    public double method_10697() { return value.doubleValue(); }
    @Override public byte method_10711() { return type; }
    @Override public class_2520 method_10707() { return this; }
    @Override public String method_10714() { return String.valueOf(value) + switch (type) { case 1 -> "b"; case 2 -> "s"; case 4 -> "L"; case 5 -> "f"; case 6 -> "d"; default -> ""; }; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte(value.byteValue());
            case 2 -> out.writeShort(value.shortValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override public String toString() { return method_10714(); }
    @Override public boolean equals(Object o) { return o instanceof class_2514 n && n.type == type && n.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
