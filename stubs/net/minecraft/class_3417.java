// Stand-in for Minecraft's SoundEvents; the stand-in names each sound after its field.
package net.minecraft;

public final class class_3417 {
    private class_3417() {}
    public static final class_3414 field_14671 = of("field_14671");
    public static final class_3414 field_14891 = of("field_14891");
    public static final class_3414 field_14627 = of("field_14627");
    public static final class_3414 field_26980 = of("field_26980");
    public static final class_3414 field_14709 = of("field_14709");
    public static final class_3414 field_15024 = of("field_15024");
    public static final class_6880<class_3414> field_15015 = class_6880.method_40223(of("field_15015"));

    /**
     * Ids here are the field names, not the game's sound names.
     */
    private static class_3414 of(String field) { return new class_3414(class_2960.method_60655("minecraft", field)); }
}
