// Stand-in for Minecraft's Bootstrap: fills the built-in registries in order before mods load.
package net.minecraft;

public final class class_2966 {
    private class_2966() {}

    public static void method_12851() {
        class_2246.field_10124.getClass();
        class_1802.field_8162.getClass();
        class_1299.field_6131.getClass();
    }
}
