// Stand-in for Minecraft's ProjectileUtil: the nearest entity whose box the segment crosses.
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    public static class_3966 method_18077(class_1937 world, class_1297 from, class_243 start, class_243 end, class_238 box, Predicate<class_1297> filter) {
        class_1297 best = null;
        double bestD = Double.MAX_VALUE;
        // The box argument is ignored and the segment is sampled in 0.01 steps, where the game
        // searches entities in that box and raycasts exactly.
        for (class_1297 e : ((class_3218) world).entities()) {
            if (e == from || !filter.test(e)) continue;
            class_238 b = e.method_5829().method_1014(0.3);
            for (double t = 0; t <= 1; t += 0.01) {
                double x = start.field_1352 + (end.field_1352 - start.field_1352) * t, y = start.field_1351 + (end.field_1351 - start.field_1351) * t, z = start.field_1350 + (end.field_1350 - start.field_1350) * t;
                if (b.method_1008(x, y, z)) {
                    double d = start.method_1025(new class_243(x, y, z));
                    if (d < bestD) { bestD = d; best = e; }
                    break;
                }
            }
        }
        return best == null ? null : new class_3966(best);
    }
}
