// Stand-in for Minecraft's ModelPart: a named part of a model with its rotation (pitch, yaw, roll).
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class class_630 {
    public float field_3654, field_3675, field_3674;
    private final Map<String, class_630> children = new LinkedHashMap<>();

    public class_630(List<String> childNames) { for (String n : childNames) children.put(n, new class_630(List.of())); }

    public class_630 method_32086(String name) {
        class_630 c = children.get(name);
        if (c == null) throw new NoSuchElementException("Can't find part " + name);
        return c;
    }

    @Override public String toString() { return String.format("%.2f/%.2f/%.2f", field_3654, field_3675, field_3674); }
}
