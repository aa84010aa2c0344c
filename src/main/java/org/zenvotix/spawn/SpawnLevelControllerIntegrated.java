/*
 * Sets the level of wild spawns. register attaches a handler to the spawn event through
 * reflection. For each spawn the handler pulls the entity, the pokemon, the position and the
 * server world from the event, computes a level and writes it back through the first setLevel call
 * that accepts it. The level comes from CONFIG's bounds, a random pick, an optional blend with
 * distance from the world spawn, and an optional clamp around the nearest player's party median.
 * CONFIG is static state that loadConfig replaces and each spawn reads.
 */
package org.zenvotix.spawn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5819;

public class SpawnLevelControllerIntegrated {

    private static final String LOG_PREFIX = "[SpawnLevel] ";
    private static SpawnLevelConfig CONFIG = defaultConfig();

    public static void loadConfig(SpawnLevelConfig cfg) {
        // A null argument falls back to defaultConfig, whose global range of 3 to 55 differs from
        // the 1 to 100 initializers.
        CONFIG = (cfg != null) ? cfg : defaultConfig();
    }

    /** Subscribes to Cobblemon's POKEMON_ENTITY_SPAWN event via reflection. */
    public static void register() {
        try {
            Class<?> events = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object spawnEvent = events.getField("POKEMON_ENTITY_SPAWN").get(null);

            // Use reflection to attach a Consumer via subscribe(Consumer), so our parameter is Object.
            Method subscribe = spawnEvent.getClass().getMethod("subscribe", Consumer.class);
            // The consumer takes Object, so no event type is needed at compile time. Any Throwable
            // from one spawn is printed here instead of reaching the event dispatcher.
            subscribe.invoke(spawnEvent, (Consumer<Object>) (Object event) -> {
                try {
                    onPokemonSpawn(event);
                } catch (Throwable t) {
                    System.out.println(LOG_PREFIX + "Spawn handling error:");
                    t.printStackTrace();
                }
            });

            System.out.println(LOG_PREFIX + "Spawn level controller registered (Strategy A: RANDOM RANGE)");
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "Failed to register Cobblemon event");
            t.printStackTrace();
        }
    }

    // ---------------- Core ----------------

    private static void onPokemonSpawn(Object event) throws Exception {
        // Resolve entity and pokemon through reflection
        Object entity = tryCall(event, "getEntity");
        // Prefers the pokemon held by the entity. Without an entity, the event is asked directly,
        // and either result may be null.
        Object pokemon = (entity != null) ? tryCall(entity, "getPokemon") : tryCall(event, "getPokemon");

        // Only natural wild spawns
        if (pokemon != null && !isNaturalWild(pokemon)) return;

        // Get position + world
        class_3218 world = null;
        double x, y, z;

        if (entity instanceof class_1297 e) {
            x = e.method_23317();
            y = e.method_23318();
            z = e.method_23321();
            if (e.method_37908() instanceof class_3218 sl) world = sl;
        } else {
            Object pos = tryCall(event, "getSpawnablePosition");
            if (pos == null) return;
            x = toDouble(tryCall(pos, "getX"));
            y = toDouble(tryCall(pos, "getY"));
            z = toDouble(tryCall(pos, "getZ"));
            Object lvl = tryCall(pos, "getWorld");
            if (lvl instanceof class_3218 sl) world = sl;
        }
        // Without a server world there is no random source and no dimension key, so the spawn is
        // left unchanged.
        if (world == null) return;

        // Skip dungeon dimension
        int finalLevel = computeFinalLevel(world, x, y, z);
        // computeFinalLevel returns -1 for the excluded dimension, and any other non-positive
        // result is not applied either.
        if (finalLevel <= 0) return;

        // setLevel is tried on the event, then on the pokemon, then on the entity, stopping at the
        // first call that does not throw.
        boolean applied = false;
        try {
            Method m = event.getClass().getMethod("setLevel", int.class);
            m.invoke(event, finalLevel);
            applied = true;
        } catch (Throwable ignored) {}

        if (!applied && pokemon != null) {
            try {
                Method m = pokemon.getClass().getMethod("setLevel", int.class);
                m.invoke(pokemon, finalLevel);
                applied = true;
            } catch (Throwable ignored) {}
        }

        if (!applied && entity != null) {
            try {
                Method m = entity.getClass().getMethod("setLevel", int.class);
                m.invoke(entity, finalLevel);
            } catch (Throwable ignored) {}
        }
    }

    private static boolean isNaturalWild(Object pokemon) {
        try {
            Object owned = tryCall(pokemon, "isPlayerOwned");
            // The pokemon counts as owned only when isPlayerOwned returns true or an owner UUID is
            // present. A missing method makes tryCall yield null, which counts as wild.
            if (owned instanceof Boolean b && b) return false;
            Object owner = tryCall(pokemon, "getOwnerUUID");
            return owner == null;
        } catch (Throwable t) {
            return true;
        }
    }

    private static int computeFinalLevel(class_3218 world, double x, double y, double z) {
        String dim = getDimensionKey(world);
        if ("zenvotix:dungeons".equals(dim)) return -1;

        String biome = getBiomeKey(world, class_2338.method_49637(x, y, z));

        // Start with configured global range (dimension/biome/region optional)
        int min = CONFIG.globalMin, max = CONFIG.globalMax;

        // Each stage overwrites both bounds in turn: the dimension, then the first matching biome
        // override, then the first matching region. A region match therefore beats a biome match,
        // and list order decides between matches in the same list.
        SpawnLevelConfig.Range dimRange = CONFIG.dimension.get(dim);
        if (dimRange != null) { min = dimRange.min; max = dimRange.max; }

        // biome overrides
        for (SpawnLevelConfig.BiomeOverride bo : CONFIG.biomes) {
            if (bo.matches(biome, dim)) { min = bo.range.min; max = bo.range.max; break; }
        }

        // region overrides
        for (SpawnLevelConfig.Region r : CONFIG.regions) {
            if (r.matches(x, y, z, dim, biome)) { min = r.range.min; max = r.range.max; break; }
        }

        // Strategy A: random range in [min..max]
        class_5819 rnd = world.method_8409();
        // When min equals max the random source is never called. Otherwise the offset bound is max
        // - min + 1.
        int level = (min == max) ? min : (min + rnd.method_43048(max - min + 1));

        // Distance blending
        if (CONFIG.distance != null && CONFIG.distance.enable) {
            int distLevel = computeDistanceScaledLevel(world, x, z, CONFIG.distance);
            // Example: a random level of 40, a distance level of 26 and a blendFactor of 0.6 give
            // 40 * 0.4 + 26 * 0.6 = 31.6, which rounds to 32.
            level = blend(level, distLevel, CONFIG.distance.blendFactor);
        }

        // Party scaling (anchor)
        if (CONFIG.party != null && CONFIG.party.enable) {
            Integer median = findNearestPlayerPartyMedian(world, x, y, z, CONFIG.party.maxDistanceBlocks);
            if (median != null) {
                int from = median - CONFIG.party.variance;
                int to   = median + CONFIG.party.variance;
                // Example: a median of 30 with a variance of 7 limits the level to 23..37. The
                // final clamp below can still move it back inside min..max.
                level = clamp(level, from, to);
            }
        }

        return clamp(level, min, max);
    }

    private static int computeDistanceScaledLevel(class_3218 world, double x, double z,
                                                  SpawnLevelConfig.DistanceScale cfg) {
        class_2338 spawn = world.method_43126(); // world spawn pos
        double dx = x - spawn.method_10263();
        double dz = z - spawn.method_10260();
        double dist = Math.sqrt(dx * dx + dz * dz);

        // Distance is measured horizontally only, and t stops at 1 beyond distanceForMaxLevel.
        // Example: 8000 of 16000 blocks gives 0.5, which exponent 2 turns into 0.25, so the level
        // is 1 + 0.25 * 99 = 25.75, rounded to 26.
        double t = Math.min(1.0, dist / cfg.distanceForMaxLevel);
        t = Math.pow(t, cfg.exponent);

        int lv = (int) Math.round(cfg.minLevel + t * (cfg.maxLevel - cfg.minLevel));
        return clamp(lv, cfg.minLevel, cfg.maxLevel);
    }

    private static Integer findNearestPlayerPartyMedian(class_3218 world, double x, double y, double z, int maxDist) {
        // Find nearest ServerPlayerEntity
        class_3222 nearest = null;
        // best starts at maxDist squared, so a player qualifies only if method_5649 returns less
        // than that. The player with the smallest value wins.
        double best = maxDist * maxDist;
        for (class_3222 p : world.method_18456()) {
            double d = p.method_5649(x, y, z);
            if (d < best) { best = d; nearest = p; }
        }
        if (nearest == null) return null;

        try {
            Class<?> cobblemon = Class.forName("com.cobblemon.mod.common.Cobblemon");
            Object inst = cobblemon.getField("INSTANCE").get(null);
            Object storage = inst.getClass().getMethod("getStorage").invoke(inst);
            Object party = storage.getClass().getMethod("getParty", class_3222.class).invoke(storage, nearest);
            Collection<?> pokes = (Collection<?>) party.getClass().getMethod("getAll").invoke(party);

            List<Integer> levels = new ArrayList<>();
            for (Object p : pokes) {
                Object lv = tryCall(p, "getLevel");
                if (lv instanceof Integer i) levels.add(i);
            }
            if (levels.isEmpty()) return null;
            Collections.sort(levels);
            // Index size / 2 picks the middle of the sorted list, and the upper of the two middles
            // for even counts: levels 10, 20, 30, 40 give 30.
            return levels.get(levels.size() / 2);
        } catch (Throwable t) {
            // Any reflective failure, such as a missing class or method, turns off party scaling
            // for this spawn without stopping it.
            return null;
        }
    }

    // ---------------- Helpers ----------------

    private static String getDimensionKey(class_3218 world) {
        // e.g., "minecraft:overworld", "zenvotix:dungeons"
        class_5321<class_1937> key = world.method_27983();
        return key.method_29177().toString(); // Identifier#toString
    }

    private static String getBiomeKey(class_3218 world, class_2338 pos) {
        try {
            return world.method_23753(pos)
                    .method_40230()               // Optional<RegistryKey<Biome>>
                    .map(k -> k.method_29177().toString()) // Identifier toString()
                    .orElse("unknown");
        } catch (Throwable t) {
            // Falls back to the literal text unknown, so a biome pattern must accept that text for
            // its rule to match.
            return "unknown";
        }
    }

    private static int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    private static int blend(int a, int b, double factor) {
        // factor is clamped to 0..1, so 0 keeps the random level and 1 uses the distance level
        // alone.
        factor = Math.max(0, Math.min(1, factor));
        return (int) Math.round(a * (1.0 - factor) + b * factor);
    }

    private static double toDouble(Object o) { return (o instanceof Number n) ? n.doubleValue() : 0.0; }

    /**
     * Invokes the first public method with this name and argument count that runs without
     * throwing. Returns null for a null target, for no such method, when every attempt throws, or
     * for a void method.
     */
    private static Object tryCall(Object target, String method, Object... args) {
        if (target == null) return null;
        try {
            Method[] ms = target.getClass().getMethods();
            for (Method m : ms) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try { return m.invoke(target, args); } catch (Throwable ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    private static SpawnLevelConfig defaultConfig() {
        SpawnLevelConfig cfg = new SpawnLevelConfig();
        cfg.globalMin = 3;
        cfg.globalMax = 55;
        return cfg;
    }
}
