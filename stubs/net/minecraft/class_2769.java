// Stand-in for Minecraft's Property: a named block-state property with its values by name.
package net.minecraft;

import java.util.List;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;
    private final java.util.function.Function<T, String> names;

    public class_2769(String name, List<T> values, java.util.function.Function<T, String> names) {
        this.name = name; this.values = values; this.names = names;
    }

    public String method_11899() { return name; }
    public List<T> values() { return values; }
    public String name(Object value) { return names.apply(values.get(values.indexOf(value))); }

    /**
     * Null for an unknown name, where the game returns an empty Optional.
     */
    public T parse(String s) {
        for (T v : values) if (names.apply(v).equals(s)) return v;
        return null;
    }
}
