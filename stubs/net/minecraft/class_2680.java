// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, List<class_2769<?>> properties) {
        this.block = block;
        this.values = new LinkedHashMap<>();
        for (class_2769<?> p : properties) values.put(p, p.values().getFirst());
    }

    private class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public class_2248 method_26204() { return block; }
    /**
     * Always the empty fluid; the game gives the block's fluid, such as water when waterlogged.
     */
    public class_3610 method_26227() { return class_3610.EMPTY; }
    /**
     * Only plain air counts; the game also treats cave air and void air as air.
     */
    public boolean method_26215() { return block == class_2246.field_10124; }
    public class_265 method_26220(class_1922 world, class_2338 pos) { return method_26215() ? class_259.method_1073() : block.method_9549(this, world, pos, new class_3726() {}); }
    public boolean method_27852(class_2248 b) { return block == b; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.method_11899() + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.method_11899() + " as it does not exist in " + block);
        Map<class_2769<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(property, value);
        // A new state each time, compared by value; the game returns one shared instance per
        // combination.
        return new class_2680(block, copy);
    }

    /** The state with a property set from its name and value text, as `setblock id[name=value]` gives them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_2680 with(String name, String value) {
        for (class_2769 p : values.keySet()) {
            if (p.method_11899().equals(name) && p.parse(value) != null) return method_11657(p, (Comparable) p.parse(value));
        }
        throw new IllegalArgumentException("Unknown property " + name + "=" + value + " for " + block);
    }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override
    public String toString() {
        String id = class_7923.field_41175.method_10221(block).toString();
        if (values.isEmpty()) return id;
        return id + values.entrySet().stream().map(e -> e.getKey().method_11899() + "=" + e.getKey().name(e.getValue())).collect(Collectors.joining(",", "[", "]"));
    }
}
