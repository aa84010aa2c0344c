/*
 * Works out a run's level range from the owner's party: the median party level plus or minus a
 * variance taken from the dungeon's configured range width, clamped to 1..100. If the server, run,
 * online owner or any party level is missing, the configured range is returned instead, with
 * levelMin raised to at least 1 and levelMax to at least that. Cobblemon storage is reached
 * through reflection, and failures there fall back rather than throw.
 */
package org.zenvotix.dungeon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Computes a dynamic level range based on the player's party median level.
 */
public final class DungeonLevelScaling {

    private DungeonLevelScaling() {}

    public static int[] getLevelRange(MinecraftServer server, DungeonInstanceManager.ActiveRun run, DungeonDef def) {
        int fbMin = Math.max(1, def.levelMin);
        int fbMax = Math.max(fbMin, def.levelMax);

        if (server == null || run == null) {
            return new int[]{fbMin, fbMax};
        }

        class_3222 owner = server.method_3760().method_14602(run.owner);
        if (owner == null) {
            return new int[]{fbMin, fbMax};
        }

        Integer median = getPartyMedianLevel(owner);
        if (median == null) {
            return new int[]{fbMin, fbMax};
        }

        // Variance is half the configured width but at least 3: levels 20..30 give width 10 and
        // variance 5, so a median of 50 yields 45..55 and a median of 98 yields 93..100 after
        // clamping.
        int width = Math.max(0, fbMax - fbMin);
        int variance = Math.max(3, width / 2);

        int min = clamp(median - variance, 1, 100);
        int max = clamp(median + variance, 1, 100);
        if (max < min) max = min;

        return new int[]{min, max};
    }

    /**
     * Sorts the numeric getLevel results and takes the element at size/2, the upper middle for
     * even counts: levels 10, 20, 30, 40 give 30. Returns null on no levels or any reflection
     * failure.
     */
    private static Integer getPartyMedianLevel(class_3222 player) {
        try {
            Class<?> cobblemon = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Object inst = cobblemon.getField("INSTANCE").get(null);
            Object storage = inst.getClass().getMethod("getStorage").invoke(inst);
            Object party = storage.getClass().getMethod("getParty", class_3222.class).invoke(storage, player);

            Object allObj = party.getClass().getMethod("getAll").invoke(party);
            if (!(allObj instanceof Collection<?> pokes)) return null;

            List<Integer> levels = new ArrayList<>();
            for (Object p : pokes) {
                Object lv = tryCall(p, "getLevel");
                if (lv instanceof Number n) levels.add(n.intValue());
            }
            if (levels.isEmpty()) return null;
            Collections.sort(levels);
            return levels.get(levels.size() / 2);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Tries each public method with the given name and argument count and returns the first that
     * invokes without throwing; null when none matches or all throw.
     */
    private static Object tryCall(Object target, String method, Object... args) {
        if (target == null) return null;
        try {
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(method)) continue;
                if (m.getParameterCount() != args.length) continue;
                try {
                    return m.invoke(target, args);
                } catch (Throwable ignored) {}
            }
            return null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
