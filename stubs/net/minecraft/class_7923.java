// Stand-in for Minecraft's Registries: the built-in registries (blocks, items, entity types).
package net.minecraft;

public final class class_7923 {
    private class_7923() {}
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>(null);
    public static final class_2378<class_1761> field_44687 = new class_2378<>(null);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_2960.method_60655("minecraft", "pig"));
}
