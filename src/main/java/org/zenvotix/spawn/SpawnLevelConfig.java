/*
 * Holds the spawn-level settings as plain public fields, so Gson can read and write them directly.
 * The controller takes level bounds from the global pair, a per-dimension map, a list of biome
 * overrides and a list of box regions, and DistanceScale and PartyScale tune the later
 * adjustments. Keys missing from the JSON keep the field initializers, because each class has a
 * no-argument constructor.
 */
package org.zenvotix.spawn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SpawnLevelConfig {
    public int globalMin = 1;
    public int globalMax = 100;

    /**
     * Keyed by the full dimension id string, such as minecraft:overworld. An entry replaces the
     * global bounds outright.
     */
    public Map<String, Range> dimension = new HashMap<>();
    public java.util.List<BiomeOverride> biomes = new ArrayList<>();
    public java.util.List<Region> regions = new ArrayList<>();

    public DistanceScale distance = new DistanceScale();
    public PartyScale party = new PartyScale();

    /**
     * Bounds are inclusive: with min 5 and max 10, clamp maps 3 to 5, 12 to 10 and leaves 7
     * unchanged.
     */
    public static class Range {
        public int min = 1;
        public int max = 100;

        public Range() {}
        public Range(int min, int max) { this.min = min; this.max = max; }

        public int clamp(int v) {
            if (v < min) return min;
            if (v > max) return max;
            return v;
        }
    }

    public static class BiomeOverride {
        public String biomeRegex = "minecraft:.*";
        public Range range = new Range();
        public String dimension = "";

        /**
         * Transient, so Gson neither writes nor reads it. It is built from biomeRegex on the first
         * matches call and reused afterwards, so later changes to biomeRegex on the same instance
         * are not seen.
         */
        private transient Pattern compiled; // per instance

        public boolean matches(String biomeKey, String dimKey) {
            if (compiled == null) compiled = Pattern.compile(biomeRegex);
            // A null or empty dimension accepts every dimension. The regex must match the whole
            // biome key, not just a substring of it.
            if (dimension != null && !dimension.isEmpty() && !dimension.equals(dimKey)) return false;
            return compiled.matcher(biomeKey).matches();
        }
    }

    public static class Region {
        public Box box = new Box();
        public String dimension = "";
        public Range range = new Range();
        public boolean biomeRequired = false;
        public String biomeRegex = "";

        private transient Pattern compiled; // per instance

        public boolean matches(double x, double y, double z, String dimKey, String biomeKey) {
            if (!box.contains(x, y, z)) return false;
            if (dimension != null && !dimension.isEmpty() && !dimension.equals(dimKey)) return false;
            // With biomeRequired set, an empty pattern or a null biome key rejects the region.
            // When biomeRequired is false, biomeRegex is never read.
            if (biomeRequired) {
                if (biomeRegex == null || biomeRegex.isEmpty()) return false;
                if (compiled == null) compiled = Pattern.compile(biomeRegex);
                if (biomeKey == null) return false;
                if (!compiled.matcher(biomeKey).matches()) return false;
            }
            return true;
        }
    }

    public static class Box {
        /**
         * The defaults span a billion blocks either way on each axis, so a region without an
         * explicit box covers any position.
         */
        public double x1 = -1000000000, y1 = -1000000000, z1 = -1000000000;
        public double x2 =  1000000000, y2 =  1000000000, z2 =  1000000000;

        public boolean contains(double x, double y, double z) {
            // Corners may be given in either order because min and max normalize them, and points
            // on a face count as inside.
            double minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
            double minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
            double minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }
    }

    public static class DistanceScale {
        public boolean enable = true;
        public int minLevel = 1;
        public int maxLevel = 100;
        public int distanceForMaxLevel = 16000; // blocks
        public float blendFactor = 0.6f; // random vs scaled
        public float exponent = 2.0f;    // curve shape
        public boolean onlyScaleUpwards = false;
    }

    public static class PartyScale {
        public boolean enable = true;
        public int variance = 7; // +/- around median
        public int maxDistanceBlocks = 64; // nearest player anchor
        public Integer minLevel = 1;
        public Integer maxLevel = 100;
    }
}
