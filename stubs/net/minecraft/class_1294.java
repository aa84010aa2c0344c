// Stand-in for Minecraft's StatusEffects: the effects the mod gives.
package net.minecraft;

public final class class_1294 {
    private class_1294() {}
    /**
     * Direct entries, not the registered references that Minecraft's StatusEffects holds.
     */
    public static final class_6880<class_1291> field_5904 = class_6880.method_40223(new class_1291("minecraft:speed"));
    public static final class_6880<class_1291> field_5925 = class_6880.method_40223(new class_1291("minecraft:night_vision"));
    public static final class_6880<class_1291> field_5926 = class_6880.method_40223(new class_1291("minecraft:luck"));
    public static final class_6880<class_1291> field_5913 = class_6880.method_40223(new class_1291("minecraft:jump_boost"));
    public static final class_6880<class_1291> field_5916 = class_6880.method_40223(new class_1291("minecraft:nausea"));
}
