// Stand-in for Minecraft's ItemCooldownManager: per-item cooldowns counted in server ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntSupplier;

public class class_1796 {
    private final Map<class_1792, Integer> until = new HashMap<>();
    private final IntSupplier ticks;

    /**
     * The game counts ticks itself and advances that count on each update; this stub reads the
     * tick from the supplier it is given.
     */
    public class_1796(IntSupplier ticks) { this.ticks = ticks; }

    public void method_7906(class_1792 item, int duration) { until.put(item, ticks.getAsInt() + duration); }
    public boolean method_7904(class_1792 item) { return until.getOrDefault(item, 0) > ticks.getAsInt(); }
}
