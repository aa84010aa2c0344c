package org.zenvotix.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

/**
 * Registry & resolver for RegionEntry.
 * - Partitioned by dimension
 * - Fast-fail null guards
 * - Stable ordering: most specific (smallest) region first
 * - De-dupe by (dimension, name)
 */
public class RegionResolver {

    /**
     * Copy-on-write lists let getRegionsAt iterate a snapshot. A concurrent register or unregister
     * never throws ConcurrentModificationException during a lookup.
     */
    private final ConcurrentHashMap<class_5321<class_1937>, CopyOnWriteArrayList<RegionEntry>> byDim = new ConcurrentHashMap<>();

    // Most-specific-first comparator: smallest volume wins; tie → smaller perimeter; then name length; then name (case-sensitive)
    private static final Comparator<RegionEntry> MOST_SPECIFIC_FIRST = Comparator
            .comparingLong(RegionResolver::volume)
            .thenComparingLong(RegionResolver::perimeterLike)
            .thenComparingInt(e -> e.name == null ? Integer.MAX_VALUE : e.name.length())
            .thenComparing(e -> e.name == null ? "" : e.name); // case-sensitive

    /** Register or replace a region keyed by (dimension, name). */
    public void register(RegionEntry entry) {
        // Entries without a dimension are silently dropped and never appear in any lookup.
        if (entry == null || entry.dimension == null) return;
        CopyOnWriteArrayList<RegionEntry> list = byDim.computeIfAbsent(entry.dimension, k -> new CopyOnWriteArrayList<>());
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            RegionEntry e = list.get(i);
            if (sameKey(e, entry)) {
                list.set(i, entry);
                replaced = true;
                break;
            }
        }
        if (!replaced) list.add(entry);
    }

    /** Unregister by (dimension, name). Does nothing if null dimension or not found. */
    public void unregister(String name, class_5321<class_1937> dimension) {
        if (dimension == null) return;
        CopyOnWriteArrayList<RegionEntry> list = byDim.get(dimension);
        if (list == null) return;
        // Names match after trimming. A null name matches entries named "" or only whitespace.
        list.removeIf(e -> Objects.equals(clean(name), clean(e.name)));
    }

    /** Clear all regions in a dimension. */
    public void clear(class_5321<class_1937> dimension) {
        if (dimension == null) return;
        // The whole list is removed rather than emptied, so a later register creates a new list.
        byDim.remove(dimension);
    }

    /** Clear everything across all dimensions. */
    public void clearAll() {
        byDim.clear();
    }

    /** Return a (most-specific-first) list of regions containing the position in the chosen dimension. */
    public List<RegionEntry> getRegionsAt(class_2338 pos, class_5321<class_1937> dimension) {
        if (pos == null) return Collections.emptyList();
        // A null dimension is looked up as class_1937.field_25179.
        class_5321<class_1937> dim = (dimension != null) ? dimension : class_1937.field_25179; // default if caller forgets
        CopyOnWriteArrayList<RegionEntry> list = byDim.get(dim);
        if (list == null || list.isEmpty()) return Collections.emptyList();

        List<RegionEntry> hits = new ArrayList<>(4);
        for (RegionEntry e : list) {
            if (e != null && e.contains(pos)) hits.add(e);
        }
        // Lists keep insertion order, so results are sorted on every call. The final name
        // tie-break gives a fixed order for distinct names.
        hits.sort(MOST_SPECIFIC_FIRST);
        return hits;
    }

    /** Return the single “most specific” region or null if none. */
    public RegionEntry getMostSpecificRegionAt(class_2338 pos, class_5321<class_1937> dimension) {
        List<RegionEntry> hits = getRegionsAt(pos, dimension);
        return hits.isEmpty() ? null : hits.getFirst();
    }

    // ---------- Helpers ----------

    private static boolean sameKey(RegionEntry a, RegionEntry b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (!Objects.equals(a.dimension, b.dimension)) return false;
        // Case-sensitive; normalize lightly for trivial whitespace
        return Objects.equals(clean(a.name), clean(b.name));
    }

    private static String clean(String s) { return s == null ? "" : s.trim(); }

    private static long volume(RegionEntry e) {
        if (e == null || e.min == null || e.max == null) return Long.MAX_VALUE;
        // Sizes are inclusive, so min equal to max counts as 1. Example: x from 0 to 9 gives dx
        // 10. The long casts keep the subtraction from overflowing int.
        long dx = Math.abs((long) e.max.method_10263() - e.min.method_10263()) + 1L;
        long dy = Math.abs((long) e.max.method_10264() - e.min.method_10264()) + 1L;
        long dz = Math.abs((long) e.max.method_10260() - e.min.method_10260()) + 1L;
        // Saturate on overflow
        long v;
        // Saturating at Long.MAX_VALUE makes huge regions sort last instead of wrapping to a small
        // or negative volume.
        try { v = Math.multiplyExact(Math.multiplyExact(dx, dy), dz); }
        catch (ArithmeticException ex) { v = Long.MAX_VALUE; }
        return v;
    }

    /**
     * This sum only breaks volume ties. Example: 2x2x8 and 4x4x2 both have volume 32. Their sums
     * are 12 and 10, so 4x4x2 sorts first.
     */
    private static long perimeterLike(RegionEntry e) {
        if (e == null || e.min == null || e.max == null) return Long.MAX_VALUE;
        long dx = Math.abs((long) e.max.method_10263() - e.min.method_10263()) + 1L;
        long dy = Math.abs((long) e.max.method_10264() - e.min.method_10264()) + 1L;
        long dz = Math.abs((long) e.max.method_10260() - e.min.method_10260()) + 1L;
        try { return Math.addExact(Math.addExact(dx, dy), dz); }
        catch (ArithmeticException ex) { return Long.MAX_VALUE; }
    }
}
