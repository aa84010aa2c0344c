/*
 * Holds one dungeon's settings as public fields that Gson fills from JSON, plus the nested Point,
 * WeightedId and Reward types those fields use. applyDefaults must run after deserialization. It
 * replaces missing or out-of-range values, clamps configured points into the instance's X/Z
 * bounds, generates spawn and loot points when none are given, folds the legacy rewardCoins into
 * rewards and normalizes pool ids. example() builds a complete sample that DungeonConfig writes to
 * disk when no definition loads.
 */
package org.zenvotix.dungeon;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DungeonDef {
    /**
     * This is the key in DungeonConfig; a definition whose id is null or blank is never
     * registered.
     */
    public String id;

    // structure template id; blank falls back to "zenvotix:example"
    public String structureId;

    // dungeon instance size (blocks)
    public int instanceSizeX;
    public int instanceSizeZ;

    // radius in blocks (dungeon-local coords)
    public int radiusBlocks;

    // v dungeon-local souřadnicích
    public Point entrance;
    /**
     * applyDefaults fills null or empty lists and clamps given points in place, skipping null
     * entries.
     */
    public List<Point> spawns;
    public List<Point> lootPoints;

    // Weighted pools for config
    public List<WeightedId> pokemonPool;
    /**
     * applyDefaults trims these ids and lower-cases them, while pokemonPool ids are only trimmed,
     * so species names such as "Zubat" keep their case. Weights are not checked anywhere here.
     */
    public List<WeightedId> lootPool;

    // spawn params
    public int levelMin;
    public int levelMax;
    public int spawnPerWave;
    public int maxAlivePokemon;
    public long spawnEveryMs;

    // loot respawn
    public long lootRespawnEveryMs;
    public int lootAmountMin;
    public int lootAmountMax;

    // Registration / progression
    public int keyCost;
    public long cooldownSeconds;
    /**
     * null becomes "none", the same value the example uses.
     */
    public String requiredUnlockId;

    /** Legacy helper (if older configs used rewardCoins directly). */
    public int rewardCoins;

    /** Rewards given on dungeon completion. */
    public List<Reward> rewards;

    /** Legendary boss wave configuration. */
    public int legendaryKillsRequired;
    public String legendarySpecies;
    public int legendaryLevel;
    /**
     * Stays null when absent; applyDefaults clamps it only when present.
     */
    public Point legendarySpawn; // optional

    /**
     * Mutates this object in place. The entrance is settled first because the generated spawn and
     * loot defaults are placed relative to it. Zero counts as unset for sizes, radius, spawn and
     * level fields, but is kept for keyCost, cooldownSeconds and the legendary fields.
     */
    public void applyDefaults() {
        if (instanceSizeX <= 0) instanceSizeX = 128;
        if (instanceSizeZ <= 0) instanceSizeZ = 128;
        if (radiusBlocks <= 0) radiusBlocks = 90;

        if (entrance == null) entrance = new Point(10, 1, 10);
        // Clamp entrance inside instance bounds
        entrance.x = clamp(entrance.x, 2, Math.max(2, instanceSizeX - 2));
        entrance.z = clamp(entrance.z, 2, Math.max(2, instanceSizeZ - 2));
        if (entrance.y <= 0) entrance.y = 1;

        if (spawnPerWave <= 0) spawnPerWave = 2;
        if (maxAlivePokemon <= 0) maxAlivePokemon = 8;
        if (spawnEveryMs <= 0) spawnEveryMs = 12000;

        if (levelMin <= 0) levelMin = 10;
        if (levelMax <= 0) levelMax = 25;
        // Defaults come before ordering: levelMin 30 with levelMax unset first gets levelMax 25,
        // which is then raised to 30.
        if (levelMax < levelMin) levelMax = levelMin;

        if (lootRespawnEveryMs <= 0) lootRespawnEveryMs = 45000;
        if (lootAmountMin <= 0) lootAmountMin = 1;
        // lootAmountMax has no fixed default; 0, or anything below min, becomes min, so both unset
        // yield 1..1.
        if (lootAmountMax < lootAmountMin) lootAmountMax = lootAmountMin;

        if (structureId == null || structureId.isBlank()) {
            structureId = "zenvotix:example";
        }

        // Registration defaults
        if (keyCost < 0) keyCost = 0;
        if (cooldownSeconds < 0) cooldownSeconds = 0;
        if (requiredUnlockId == null) requiredUnlockId = "none";

        // Make legacy rewardCoins work even if rewards list wasn't provided.
        if (rewardCoins < 0) rewardCoins = 0;
        if (rewards == null) rewards = new ArrayList<>();
        if (rewardCoins > 0) {
            // An existing coins entry wins. rewardCoins 100 plus a coins reward of 50 keeps only
            // the 50; otherwise one coins reward of rewardCoins is appended.
            boolean hasCoins = rewards.stream().anyMatch(r -> r != null && "coins".equalsIgnoreCase(r.type));
            if (!hasCoins) {
                Reward r = new Reward();
                r.type = "coins";
                r.amount = rewardCoins;
                rewards.add(r);
            }
        }

        // Legendary defaults / sanitize
        if (legendaryKillsRequired < 0) legendaryKillsRequired = 0;
        if (legendarySpecies == null) legendarySpecies = "";
        if (legendaryLevel < 0) legendaryLevel = 0;

        // Auto-generate spawns if missing (7 spawn points across the dungeon interior)
        if (spawns == null) spawns = new ArrayList<>();
        if (spawns.isEmpty()) {
            // The generated points use the entrance clamped above. Custom points are clamped to
            // the same 2..size-2 range as the entrance.
            spawns.addAll(generateDefaultSpawns(instanceSizeX, instanceSizeZ, entrance));
        } else {
            for (Point p : spawns) {
                if (p == null) continue;
                p.x = clamp(p.x, 2, Math.max(2, instanceSizeX - 2));
                p.z = clamp(p.z, 2, Math.max(2, instanceSizeZ - 2));
                if (p.y <= 0) p.y = 1;
            }
        }

        // Auto-generate loot points if missing (a few interior points)
        if (lootPoints == null) lootPoints = new ArrayList<>();
        if (lootPoints.isEmpty()) {
            // entrance is non-null by this point, so four loot points are generated.
            lootPoints.addAll(generateDefaultLootPoints(instanceSizeX, instanceSizeZ, entrance));
        } else {
            for (Point p : lootPoints) {
                if (p == null) continue;
                p.x = clamp(p.x, 2, Math.max(2, instanceSizeX - 2));
                p.z = clamp(p.z, 2, Math.max(2, instanceSizeZ - 2));
                if (p.y <= 0) p.y = 1;
            }
        }

        if (legendarySpawn != null) {
            legendarySpawn.x = clamp(legendarySpawn.x, 2, Math.max(2, instanceSizeX - 2));
            legendarySpawn.z = clamp(legendarySpawn.z, 2, Math.max(2, instanceSizeZ - 2));
            if (legendarySpawn.y <= 0) legendarySpawn.y = 1;
        }

        if (pokemonPool != null) {
            for (WeightedId w : pokemonPool) {
                if (w == null || w.id == null) continue;
                w.id = w.id.trim();
            }
        }
        if (lootPool != null) {
            for (WeightedId w : lootPool) {
                if (w == null || w.id == null) continue;
                w.id = w.id.trim().toLowerCase(Locale.ROOT);
            }
        }
    }

    /**
     * Places seven points at y 1 inside an 8-block margin. With a 128 by 128 size and entrance
     * (10,1,10), the margin is 8..120. That gives quarter points (32,32), (96,32), (32,96),
     * (96,96), near-entrance points (20,16) and (16,20), and the centre (64,64). If an axis is 16
     * or less, its upper bound falls to 8 and every point on that axis collapses to 8.
     */
    private static List<Point> generateDefaultSpawns(int sizeX, int sizeZ, Point entrance) {
        // keep spawns inside the interior with a safe margin from edges
        int safeMinX = 8;
        int safeMinZ = 8;
        int safeMaxX = Math.max(safeMinX, sizeX - 8);
        int safeMaxZ = Math.max(safeMinZ, sizeZ - 8);

        int midX = clamp(sizeX / 2, safeMinX, safeMaxX);
        int midZ = clamp(sizeZ / 2, safeMinZ, safeMaxZ);
        int q1x = clamp(sizeX / 4, safeMinX, safeMaxX);
        int q1z = clamp(sizeZ / 4, safeMinZ, safeMaxZ);
        int q3x = clamp(sizeX * 3 / 4, safeMinX, safeMaxX);
        int q3z = clamp(sizeZ * 3 / 4, safeMinZ, safeMaxZ);

        List<Point> out = new ArrayList<>();
        // 7 spawns: quarter points + near-entrance + center
        out.add(new Point(q1x, 1, q1z));
        out.add(new Point(q3x, 1, q1z));
        out.add(new Point(q1x, 1, q3z));
        out.add(new Point(q3x, 1, q3z));

        // near-entrance (in front of it)
        int ex = clamp(entrance != null ? entrance.x : 10, safeMinX, safeMaxX);
        int ez = clamp(entrance != null ? entrance.z : 10, safeMinZ, safeMaxZ);
        out.add(new Point(clamp(ex + 10, safeMinX, safeMaxX), 1, clamp(ez + 6, safeMinZ, safeMaxZ)));
        out.add(new Point(clamp(ex + 6, safeMinX, safeMaxX), 1, clamp(ez + 10, safeMinZ, safeMaxZ)));

        // center
        out.add(new Point(midX, 1, midZ));

        return out;
    }

    /**
     * Uses a 6-block margin. With size 128 and entrance (10,1,10), the points are (16,16),
     * (108,18), (18,108) and (14,1,14). The last one keeps the entrance height instead of a fixed
     * y 1.
     */
    private static List<Point> generateDefaultLootPoints(int sizeX, int sizeZ, Point entrance) {
        // a few discovery points inside the interior
        int safeMinX = 6;
        int safeMinZ = 6;
        int safeMaxX = Math.max(safeMinX, sizeX - 6);
        int safeMaxZ = Math.max(safeMinZ, sizeZ - 6);

        List<Point> out = new ArrayList<>();
        out.add(new Point(clamp(16, safeMinX, safeMaxX), 1, clamp(16, safeMinZ, safeMaxZ)));
        out.add(new Point(clamp(sizeX - 20, safeMinX, safeMaxX), 1, clamp(18, safeMinZ, safeMaxZ)));
        out.add(new Point(clamp(18, safeMinX, safeMaxX), 1, clamp(sizeZ - 20, safeMinZ, safeMaxZ)));
        if (entrance != null) {
            out.add(new Point(clamp(entrance.x + 4, safeMinX, safeMaxX), Math.max(1, entrance.y), clamp(entrance.z + 4, safeMinZ, safeMaxZ)));
        }
        return out;
    }

    /**
     * Assumes min <= max; every caller here ensures that with Math.max on the upper bound.
     */
    private static int clamp(int v, int min, int max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }

    /**
     * The lists here are immutable List.of values and applyDefaults is not run. DungeonConfig
     * serializes this object and reads the file back, so the loaded copy gets lists built by Gson
     * plus the defaults. rewardCoins stays 0, so the legacy fold-in adds nothing.
     */
    public static DungeonDef example() {
        DungeonDef d = new DungeonDef();
        d.id = "example";
        d.structureId = "zenvotix:example";
        d.instanceSizeX = 128;
        d.instanceSizeZ = 128;
        d.radiusBlocks = 90;
        d.entrance = new Point(10, 1, 10);
        d.spawns = List.of(new Point(30, 1, 30), new Point(60, 1, 30), new Point(30, 1, 60), new Point(60, 1, 60));
        d.lootPoints = List.of(new Point(15, 1, 15), new Point(100, 1, 20), new Point(20, 1, 100));

        d.pokemonPool = List.of(
                new WeightedId("Zubat", 30),
                new WeightedId("Gastly", 22),
                new WeightedId("Haunter", 8),
                new WeightedId("Gengar", 2)
        );
        d.lootPool = List.of(
                new WeightedId("cobblemon:relic_coin", 50),
                new WeightedId("minecraft:emerald", 10),
                new WeightedId("cobblemon:revive", 12),
                new WeightedId("cobblemon:hyper_potion", 8),
                new WeightedId("zenvotix:frost_cookie", 5)
        );

        d.levelMin = 12;
        d.levelMax = 28;
        d.spawnPerWave = 2;
        d.maxAlivePokemon = 8;
        d.spawnEveryMs = 12000;

        d.lootRespawnEveryMs = 45000;
        d.lootAmountMin = 1;
        d.lootAmountMax = 2;

        d.keyCost = 0;
        d.cooldownSeconds = 0;
        d.requiredUnlockId = "none";

        d.rewards = List.of(
                Reward.coins(250),
                Reward.item("cobblemon:relic_coin", 5),
                Reward.unlock("example_completed")
        );
        d.rewardCoins = 0;

        // Legendary wave off by default
        d.legendaryKillsRequired = 0;
        d.legendarySpecies = "";
        d.legendaryLevel = 0;
        d.legendarySpawn = null;
        return d;
    }

    /**
     * The fields are mutable so applyDefaults can clamp coordinates in place.
     */
    public static class Point {
        public int x, y, z;
        public Point() {}
        public Point(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    }

    public static class WeightedId {
        public String id;
        public int weight;
        public WeightedId() {}
        public WeightedId(String id, int weight) { this.id = id; this.weight = weight; }
    }

    /** Reward definition for dungeon completion. */
    public static class Reward {
        /** "coins" | "item" | "unlock" */
        public String type;
        /** For coins/items */
        public int amount;
        /** Item id (namespace:path) or unlock id */
        public String id;

        public static Reward coins(int amount) {
            Reward r = new Reward();
            r.type = "coins";
            r.amount = amount;
            return r;
        }

        public static Reward item(String itemId, int amount) {
            Reward r = new Reward();
            r.type = "item";
            r.id = itemId;
            r.amount = amount;
            return r;
        }

        /**
         * An unlock always carries amount 1, while the coins factory leaves id null.
         */
        public static Reward unlock(String unlockId) {
            Reward r = new Reward();
            r.type = "unlock";
            r.id = unlockId;
            r.amount = 1;
            return r;
        }
    }
}
