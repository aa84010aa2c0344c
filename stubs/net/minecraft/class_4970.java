// Stand-in for Minecraft's AbstractBlock and its Settings (hardness, drops, suffocation, shapes).
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) { this.settings = settings; }

    /** A hardness below zero makes the block unbreakable for players. */
    public float hardness() { return settings.hardness; }

    public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1077(); }
    public class_265 method_26159(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return class_259.method_1077(); }

    public static class class_2251 {
        float hardness;

        public static class_2251 method_9637() { return new class_2251(); }
        /**
         * Keeps only the hardness and drops the resistance, unlike the game, which stores both.
         */
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; return this; }
        public class_2251 method_42327() { return this; }
        /**
         * Ignores the predicate, which the game keeps to decide suffocation.
         */
        public class_2251 method_26243(class_4973 predicate) { return this; }
    }

    @FunctionalInterface
    public interface class_4973 {
        boolean test(class_2680 state, class_1922 world, class_2338 pos);
    }
}
