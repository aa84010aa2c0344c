// Stand-in for Minecraft's DataComponentTypes: the components the mod reads and writes.
package net.minecraft;

public final class class_9334 {
    private class_9334() {}
    public static final class_9331<class_9288> field_49622 = new class_9331<>("minecraft:container");
    public static final class_9331<class_9279> field_49628 = new class_9331<>("minecraft:custom_data");
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
}
