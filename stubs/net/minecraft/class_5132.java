// Stand-in for Minecraft's DefaultAttributeContainer and its Builder.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) { this.values = values; }

    /**
     * Falls back to the attribute's own default when it was never added, where the game throws.
     */
    public double get(class_6880<class_1320> attribute) { return values.getOrDefault(attribute, attribute.comp_349().fallback()); }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new LinkedHashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) { values.put(attribute, value); return this; }
        public class_5132 method_26866() { return new class_5132(values); }
    }
}
