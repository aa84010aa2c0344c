// Stand-in for Minecraft's SoundEvents; the stand-in names each sound after its field.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}
    public static final class_3414 field_14671 = new class_3414(class_2960.method_60655("minecraft", "field_14671"));
    public static final class_3414 field_14891 = new class_3414(class_2960.method_60655("minecraft", "field_14891"));
    public static final class_3414 field_14627 = new class_3414(class_2960.method_60655("minecraft", "field_14627"));
}
