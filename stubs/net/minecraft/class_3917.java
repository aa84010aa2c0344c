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
    private final class_3918<T> factory;

    /**
     * The built-in generic types have no factory in this stub, so create on them throws
     * NullPointerException; the game's types all have one.
     */
    private class_3917(String name) { this.name = name; this.factory = null; }

    public class_3917(class_3918<T> factory, class_7699 features) { this.name = null; this.factory = factory; }

    /** The menu a client makes for this type when the server opens one. */
    public T create(int syncId, class_1661 inventory) { return factory.create(syncId, inventory); }

    @Override public String toString() { return name != null ? name : String.valueOf(class_7923.field_41187.method_10221(this)); }

    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 inventory);
    }
}
