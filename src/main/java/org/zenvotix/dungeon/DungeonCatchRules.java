package org.zenvotix.dungeon;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;

/**
 * Overrides catch results for players inside a dungeon. Counters live only in memory and are kept
 * per player and per ball id.
 */
public final class DungeonCatchRules {

    // --- Balls ---
    public static final class_2960 MASTER_BALL = class_2960.method_60655("cobblemon", "master_ball");

    // ? uprav ID podle server.log, kdyz nesedi
    public static final class_2960 CHERISH_BALL = class_2960.method_60655("cobblemon", "cherish_ball");

    /**
     * Throws 1 to 64 of one ball type always fail; from throw 65 on, each has a 0.001 chance.
     */
    public static final int REQUIRED_FAILS_PER_TYPE = 64;
    public static final double CHANCE_AFTER_REQUIRED_FAILS = 0.001;


    // Per-player counters: ball type -> tries
    private static final Map<UUID, Map<String, Integer>> COUNTS = new ConcurrentHashMap<>();

    private DungeonCatchRules() {}

    /**
     * Main decision point.
     *
     * @param player player who owns the PokéBall entity
     * @param ballItemId identifier of the thrown ball
     * @param originalVanillaResult the result that Cobblemon/vanilla mixin would return (true/false)
     * @param rng random source for the rolls
     * @param pokeBallEntity PokéBall entity (used for Cherish 2x base chance if available)
     * @return null => "no decision, continue vanilla", true/false => override
     */
    public static Boolean decideDungeonCatch(class_3222 player,
                                             class_2960 ballItemId,
                                             boolean originalVanillaResult,
                                             Random rng,
                                             Object pokeBallEntity) {
        if (player == null || ballItemId == null) return null;
        if (!DungeonInstanceManager.isInDungeon(player)) {
            // Counters are dropped only here or by clear(); inside a dungeon they keep growing
            // across throws.
            COUNTS.remove(player.method_5667());
            return null;
        }

        // Master Ball: always works
        if (MASTER_BALL.equals(ballItemId)) {
            // Checked before counting, so Master Ball throws never advance any counter.
            return true;
        }

        // Cherish: doubles chance vs base calculated catch chance
        if (CHERISH_BALL.equals(ballItemId)) {
            // Cherish throws are not counted either. A vanilla success stands; otherwise the
            // doubled chance is rolled separately.
            if (originalVanillaResult) return true;

            Double p = tryGetVanillaCatchProbability(pokeBallEntity);
            // An unknown probability means a failed catch, not a fallback to the vanilla result.
            if (p == null) return false;

            // For example, 0.3 becomes 0.6, and anything from 0.5 up becomes a certain catch.
            double p2 = Math.min(1.0, p * 2.0);
            double roll = rng.nextDouble();
            return roll < p2;
        }

        // Other balls: guarantee fail first N times (per ball type), then fixed chance
        String key = ballItemId.toString().toLowerCase(Locale.ROOT);

        Map<String, Integer> byType = COUNTS.computeIfAbsent(player.method_5667(), __ -> new ConcurrentHashMap<>());
        // merge is atomic on ConcurrentHashMap, so concurrent throws each get a distinct count.
        int newCount = byType.merge(key, 1, Integer::sum);

        // first N throws: guaranteed fail
        if (newCount <= REQUIRED_FAILS_PER_TYPE) {
            return false;
        }

        // Dungeon: kazdy dalsi hod = fixni sance (napr. 1/1000)
        double roll = rng.nextDouble();
        return roll < CHANCE_AFTER_REQUIRED_FAILS;
    }

    /**
     * Try to read Cobblemon's computed catch probability for Cherish (2x). Uses reflection to avoid compile-time deps.
     * If not found -> null (caller will treat as false).
     */
    private static Double tryGetVanillaCatchProbability(Object pokeBallEntity) {
        if (pokeBallEntity == null) return null;

        try {
            // The volatile field is read once into a local; the search under the lock runs at most
            // once for the whole class.
            Method m = cachedChanceMethod;
            if (m == null && !chanceMethodSearched) {
                synchronized (DungeonCatchRules.class) {
                    // The method is found from the first entity's class only, then reused (or left
                    // null) for every later entity.
                    if (cachedChanceMethod == null && !chanceMethodSearched) {
                        chanceMethodSearched = true;
                        cachedChanceMethod = findChanceMethod(pokeBallEntity.getClass());
                    }
                }
                m = cachedChanceMethod;
            }

            if (m == null) return null;

            Object res = m.invoke(pokeBallEntity);
            if (!(res instanceof Number)) return null;

            double v = ((Number) res).doubleValue();
            if (Double.isNaN(v) || Double.isInfinite(v)) return null;

            // possible encodings
            if (v < 0) return null;
            // 0.4 stays 0.4, 40 becomes 0.4, 150 becomes about 0.59, and 300 is clamped to 1.0.
            // Exactly 1.0 is read as a certain catch, not 1%.
            if (v <= 1.0) return v;                 // 0..1
            if (v <= 100.0) return v / 100.0;       // 0..100
            // otherwise treat as 0..255, clamped to 1.0
            double p = v / 255.0;
            if (p > 1.0) p = 1.0;
            return p;

        } catch (Throwable ignored) {
            return null;
        }
    }
    // --- reflection cache (avoid searching every throw) ---
    private static volatile Method cachedChanceMethod = null;
    private static volatile boolean chanceMethodSearched = false;


    // Search for a likely "catch chance" method on PokeBallEntity / its super classes:
    // expects no-arg method returning a numeric type.
    private static Method findChanceMethod(Class<?> cls) {
        try {
            // getMethods lists public methods, inherited ones included, in no fixed order, so when
            // several names match the pick is not predictable.
            for (Method m : cls.getMethods()) {
                if (m.getParameterCount() != 0) continue;
                Class<?> rt = m.getReturnType();
                // Only floating-point returns qualify; a method returning int or long is ignored.
                boolean okType = rt == double.class || rt == Double.class
                        || rt == float.class || rt == Float.class;
                if (!okType) continue;

                String name = m.getName().toLowerCase(Locale.ROOT);
                if (name.contains("chance") || name.contains("rate") || name.contains("prob")) {
                    m.setAccessible(true);
                    return m;
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }

    // =========================
    // Utility / debug helpers
    // =========================

    public static int getCount(class_3222 player, class_2960 ballItemId) {
        if (player == null || ballItemId == null) return 0;
        Map<String, Integer> byType = COUNTS.get(player.method_5667());
        if (byType == null) return 0;
        // Uses the same lowercased key as decideDungeonCatch; returns 0 when nothing was counted.
        Integer v = byType.get(ballItemId.toString().toLowerCase(Locale.ROOT));
        return v == null ? 0 : v;
    }

    public static void clear(class_3222 player) {
        if (player == null) return;
        COUNTS.remove(player.method_5667());
    }
}
