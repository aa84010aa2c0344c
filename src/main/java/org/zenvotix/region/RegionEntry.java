package org.zenvotix.region;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * A named cuboid region with owner, members, flags and an optional enter title.
 *  - title + showTitleOnEnter for UI title toast
 *  - small resilience in NBT read (missing keys -> defaults)
 *  - dimension read in fromNbt from dimension/dim/world/level/dimensionId;
 *      if nothing present, entry.dimension stays null (no forced default).
 *  - When dimension is present in NBT (or via constructor), it is treated as persistent.
 *  - Corners are normalized into min/max.
 */
@SuppressWarnings("ALL")
public final class RegionEntry {
    /**
     * Region identity for lookups and de-duplication. RegionResolver compares names after
     * trimming, and the comparison is case-sensitive.
     */
    public final String name;
    // May be null for legacy/unknown entries; never defaulted on load.
    public class_5321<class_1937> dimension;
    public class_2338 min;
    public class_2338 max;
    public UUID owner;
    public final Set<UUID> members = new HashSet<>();

    public RegionFlags flags;

    // Optional title behavior
    public String  title = null;
    public boolean showTitleOnEnter = false;

    // Internal: whether dimension was explicitly present in NBT (or provided by constructor)
    public transient boolean dimensionWasExplicitlySaved = false;

    // Internal: the last points given by /region pos1 and /region pos2 (not saved)
    public transient class_2338 pos1 = null;
    public transient class_2338 pos2 = null;

    /**
     * The owner is null and the flags are defaults. A non-null dimension marks the entry as
     * explicitly saved.
     */
    public RegionEntry(String name, class_5321<class_1937> dimension, class_2338 a, class_2338 b) {
        this(name, dimension, a, b, null, new RegionFlags());
    }

    public RegionEntry(String name, class_5321<class_1937> dimension, class_2338 a, class_2338 b, UUID owner, RegionFlags flags) {
        this.name = name;
        this.dimension = dimension;
        this.owner = owner;
        this.flags = flags == null ? new RegionFlags() : flags;
        setCorners(a, b);
        this.dimensionWasExplicitlySaved = (dimension != null);
    }

    /**
     * After this call, min <= max on every axis, which contains() and the resolver's size math
     * depend on. Example: corners (5,64,-3) and (1,70,2) give min (1,64,-3) and max (5,70,2). A
     * null corner is replaced by class_2338.field_10980.
     */
    public void setCorners(class_2338 a, class_2338 b) {
        // Defensive against null inputs
        class_2338 pa = (a != null) ? a : class_2338.field_10980;
        class_2338 pb = (b != null) ? b : class_2338.field_10980;

        int minX = Math.min(pa.method_10263(), pb.method_10263());
        int minY = Math.min(pa.method_10264(), pb.method_10264());
        int minZ = Math.min(pa.method_10260(), pb.method_10260());
        int maxX = Math.max(pa.method_10263(), pb.method_10263());
        int maxY = Math.max(pa.method_10264(), pb.method_10264());
        int maxZ = Math.max(pa.method_10260(), pb.method_10260());

        // Use fresh instances to avoid aliasing caller-provided positions.
        this.min = new class_2338(minX, minY, minZ);
        this.max = new class_2338(maxX, maxY, maxZ);
    }

    /**
     * Bounds are inclusive on all six faces. A region with min equal to max contains exactly that
     * one position.
     */
    public boolean contains(class_2338 p) {
        if (p == null || min == null || max == null) return false;
        return p.method_10263() >= min.method_10263() && p.method_10263() <= max.method_10263()
                && p.method_10264() >= min.method_10264() && p.method_10264() <= max.method_10264()
                && p.method_10260() >= min.method_10260() && p.method_10260() <= max.method_10260();
    }

    /** Preferred display title for UI (falls back to region name). */
    public String displayTitle() {
        String t = title == null ? "" : title.trim();
        return t.isEmpty() ? name : t;
    }

    /**
     * An entry without its own dimension uses fallbackDim. If both are null, only a null dim
     * matches.
     */
    public boolean isInDimension(class_5321<class_1937> dim, class_5321<class_1937> fallbackDim) {
        class_5321<class_1937> effective = (dimension != null) ? dimension : fallbackDim;
        return Objects.equals(effective, dim);
    }

    /**
     * Members are written as four-int arrays so fromNbt can read them back as list element type
     * 11. Dimension, owner and title are omitted when null. showTitleOnEnter is always written.
     */
    public class_2487 toNbt() {
        class_2487 tag = new class_2487();
        tag.method_10582("name", name);
        // Only persist if present; canonical "dimension" key, with legacy fallbacks accepted on read.
        if (dimension != null) tag.method_10582("dimension", dimension.method_29177().toString());
        tag.method_10569("minX", min.method_10263()); tag.method_10569("minY", min.method_10264()); tag.method_10569("minZ", min.method_10260());
        tag.method_10569("maxX", max.method_10263()); tag.method_10569("maxY", max.method_10264()); tag.method_10569("maxZ", max.method_10260());
        if (owner != null) tag.method_25927("owner", owner);

        class_2499 mem = new class_2499();
        for (UUID u : members) mem.add(new class_2495(uuidToIntArray(u)));
        tag.method_10566("members", mem);

        if (flags != null) tag.method_10566("flags", flags.toNbt());

        if (title != null) tag.method_10582("title", title);
        tag.method_10556("showTitleOnEnter", showTitleOnEnter);

        return tag;
    }

    public static RegionEntry fromNbt(class_2487 tag) {
        String name = tag.method_10558("name");
        class_2338 min = new class_2338(tag.method_10550("minX"), tag.method_10550("minY"), tag.method_10550("minZ"));
        class_2338 max = new class_2338(tag.method_10550("maxX"), tag.method_10550("maxY"), tag.method_10550("maxZ"));
        UUID owner = tag.method_25928("owner") ? tag.method_25926("owner") : null;

        RegionFlags flags = new RegionFlags();
        if (tag.method_10573("flags", 10)) {
            // A flags tag that throws while parsing gives all-default flags instead of failing the
            // whole entry.
            try { flags = RegionFlags.fromNbt(tag.method_10562("flags")); } catch (Exception ignored) { flags = new RegionFlags(); }
        }

        // Dimension: read a wide set of plausible keys for compatibility; if none exist, leave null.
        // If present (explicitly saved), treat as persistent.
        String dimStr = firstNonBlank(
                getStringSafe(tag, "dimension"),
                getStringSafe(tag, "dim"),
                getStringSafe(tag, "world"),
                getStringSafe(tag, "level"),
                getStringSafe(tag, "dimensionId")
        );

        class_5321<class_1937> dim = parseDimensionKeyOrNull(dimStr);

        // The constructor normalizes the corners. The two assignments below then put the raw
        // stored values back. contains() is therefore a box test only if the saved min is at or
        // below max on every axis.
        RegionEntry e = new RegionEntry(name, dim, min, max, owner, flags);
        // Keep the stored corners as read
        e.min = min;
        e.max = max;

        // Mark as explicitly saved only if dimension was present and parsed
        e.dimensionWasExplicitlySaved = (dim != null);

        // Elements that are not exactly four ints convert to null and are skipped, so the load
        // still succeeds.
        if (tag.method_10573("members", 9)) {
            class_2499 mem = tag.method_10554("members", 11); // 11 = IntArray
            for (int i = 0; i < mem.size(); i++) {
                UUID u = intArrayToUuid(mem.method_36111(i));
                if (u != null) e.members.add(u);
            }
        }

        // The type checks (8 string, 1 byte) stop a key of the wrong type from replacing the
        // defaults.
        if (tag.method_10573("title", 8)) e.title = tag.method_10558("title");
        if (tag.method_10573("showTitleOnEnter", 1)) e.showTitleOnEnter = tag.method_10577("showTitleOnEnter");

        return e;
    }

    // --- Helpers kept self-contained to avoid dependencies ---

    private static String getStringSafe(class_2487 tag, String key) {
        if (tag == null || key == null) return null;
        if (!tag.method_10573(key, 8)) return null; // 8 = String
        String s = tag.method_10558(key);
        // Blank values count as absent, so fromNbt moves on to the next fallback key.
        return (s == null || s.isBlank()) ? null : s;
    }

    /**
     * Argument order is the priority. The first non-blank value wins, so "dimension" takes
     * precedence over the legacy keys.
     */
    private static String firstNonBlank(String... vals) {
        if (vals == null) return null;
        for (String v : vals) if (v != null && !v.isBlank()) return v;
        return null;
    }

    /**
     * Parses a registry key from a string that may be:
     *  - "minecraft:the_nether" (direct id)
     *  - "the_nether" (path-only)
     *  - "ResourceKey[minecraft:dimension / minecraft:the_nether]" (key toString form)
     * Returns null if it can't confidently parse.
     */
    private static class_5321<class_1937> parseDimensionKeyOrNull(String raw) {
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return null;

        // If it looks like "...[registry / minecraft:overworld]", take the part after the last '/'.
        int lb = s.lastIndexOf('/');
        // Example: "ResourceKey[minecraft:dimension / minecraft:the_nether]" reduces to
        // "minecraft:the_nether". If no ']' follows the last '/', the whole string is parsed as
        // is.
        int rb = s.lastIndexOf(']');
        if (lb != -1 && rb != -1 && rb > lb) {
            // extract content between the last '/' and ']'
            String inner = s.substring(lb + 1, rb).trim();
            if (!inner.isEmpty()) s = inner;
        }

        class_2960 id = parseIdentifierOrNull(s);
        if (id == null) return null;
        try {
            return class_5321.method_29179(class_7924.field_41223, id);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Only the first ':' splits the string, and any later colons stay in the path. An empty side,
     * as in ":nether", returns null. Strings the identifier constructor rejects also return null
     * instead of throwing.
     */
    private static class_2960 parseIdentifierOrNull(String s) {
        try {
            int colon = s.indexOf(':');
            String ns, path;
            if (colon >= 0) {
                ns = s.substring(0, colon);
                path = s.substring(colon + 1);
            } else {
                // No namespace; assume minecraft
                ns = "minecraft";
                path = s;
            }
            if (ns.isEmpty() || path.isEmpty()) return null;
            return class_2960.method_60655(ns, path);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Each 64-bit half is split into a high int followed by a low int. intArrayToUuid reverses
     * this exactly.
     */
    private static int[] uuidToIntArray(UUID u) {
        long msb = u.getMostSignificantBits();
        long lsb = u.getLeastSignificantBits();
        return new int[] {
                (int) (msb >> 32), (int) msb,
                (int) (lsb >> 32), (int) lsb
        };
    }

    private static UUID intArrayToUuid(int[] arr) {
        if (arr == null || arr.length != 4) return null;
        // Masking the low int stops sign extension from filling the upper 32 bits. Example: {0,
        // -1} gives 0x00000000FFFFFFFF, not -1.
        long msb = ((long) arr[0] << 32) | (arr[1] & 0xFFFFFFFFL);
        long lsb = ((long) arr[2] << 32) | (arr[3] & 0xFFFFFFFFL);
        return new UUID(msb, lsb);
    }
}
