// Stand-in for Minecraft's DataTracker: an entity's tracked values, declared per class and given defaults by a builder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> COUNTS = new HashMap<>();
    private final Map<Integer, Object> values;

    private class_2945(Map<Integer, Object> values) { this.values = values; }

    /** A new tracked value of an entity class, numbered after those of its superclasses. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2941<T> handler) {
        int base = 0;
        for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) base = Math.max(base, COUNTS.getOrDefault(c, 0));
        int id = Math.max(base, COUNTS.getOrDefault(owner, 0));
        COUNTS.put(owner, id + 1);
        return new class_2940<>(id, handler);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) { return (T) values.get(data.id()); }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.id())) throw new IllegalArgumentException("Data value id not registered: " + data.id());
        values.put(data.id(), value);
    }

    public static class class_9222 {
        private final Map<Integer, Object> values = new HashMap<>();

        public class_9222(class_1297 entity) {}

        public <T> class_9222 method_56912(class_2940<T> data, T value) { values.put(data.id(), value); return this; }

        public class_2945 method_56911() { return new class_2945(values); }
    }
}
