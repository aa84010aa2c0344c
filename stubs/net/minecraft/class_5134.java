// Stand-in for Minecraft's EntityAttributes.
package net.minecraft;

public final class class_5134 {
    private class_5134() {}
    public static final class_6880<class_1320> field_23716 = class_6880.method_40223(new class_1320("generic.max_health", 20));
    public static final class_6880<class_1320> field_23719 = class_6880.method_40223(new class_1320("generic.movement_speed", 0.7));
    public static final class_6880<class_1320> field_23718 = class_6880.method_40223(new class_1320("generic.knockback_resistance", 0));
}
