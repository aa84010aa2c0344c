// Stand-in for Minecraft's EntityType: a registered kind of entity and its factory.
package net.minecraft;

public class class_1299<T extends class_1297> {
    private final class_4049<T> factory;

    private class_1299(class_4049<T> factory) { this.factory = factory; }

    private static <T extends class_1297> class_1299<T> register(String id, class_4049<T> factory) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("minecraft", id), new class_1299<>(factory));
    }

    public static final class_1299<class_1531> field_6131 = register("armor_stand", class_1531::new);
    public static final class_1299<class_1538> field_6112 = register("lightning_bolt", class_1538::new);
    public static final class_1299<class_8113.class_8123> field_42457 = register("text_display", class_8113.class_8123::new);
    static final class_1299<class_3222> PLAYER = register("player", (type, world) -> null);
    /**
     * The factory gives null here, so creating an item entity from this type yields nothing,
     * unlike the game, whose item type builds a new item entity.
     */
    static final class_1299<class_1542> ITEM = register("item", (type, world) -> null);

    static {
        register("item_frame", class_1533::new);
        register("glow_item_frame", class_5915::new);
    }

    /** A new entity of this type in the world, not yet spawned. */
    public T method_5883(class_1937 world) { return factory.create(this, world); }

    /** This type as a registry entry, keyed by its id. */
    public class_6880.class_6883<class_1299<?>> method_40124() {
        class_5321<class_1299<?>> key = class_5321.method_29179(class_7924.field_41266, class_7923.field_41177.method_10221(this));
        // A new entry object is made on each call, unlike the game, which returns the one entry
        // the registry holds, so compare entries by key rather than identity.
        return new class_6880.class_6883<>() {
            public class_1299<?> comp_349() { return class_1299.this; }
            public class_5321<class_1299<?>> method_40237() { return key; }
        };
    }

    @Override public String toString() { return class_7923.field_41177.method_10221(this).toString(); }

    public static class class_1300<T extends class_1297> {
        private final class_4049<T> factory;

        private class_1300(class_4049<T> factory) { this.factory = factory; }

        public static <T extends class_1297> class_1300<T> method_5903(class_4049<T> factory, class_1311 group) { return new class_1300<>(factory); }
        public class_1300<T> method_17687(float width, float height) { return this; }
        public class_1299<T> method_5905(String id) { return new class_1299<>(factory); }
    }

    @FunctionalInterface
    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }
}
