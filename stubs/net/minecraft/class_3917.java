// Stand-in for Minecraft's ScreenHandlerType (the generic chest menus, by rows).
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1");
    public static final class_3917<class_1707> field_18665 = new class_3917<>("generic_9x2");
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");
    public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4");
    public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5");
    public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6");

    private final String name;

    private class_3917(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
