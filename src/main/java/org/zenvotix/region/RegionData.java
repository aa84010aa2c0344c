/*
 * Keeps regions in a map keyed by lowercased name and persists them as a 'regions' list through
 * load and method_75. Instances are obtained per server level through get, which also fills in
 * missing dimensions. put, remove and that backfill each call method_80, and findAt scans the
 * entries linearly.
 */
package org.zenvotix.region;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;

public final class RegionData extends class_18 {

    /**
     * Keys are always the lowercased name, while each value keeps its name as given.
     */
    private final Map<String, RegionEntry> byName = new HashMap<>();
    /**
     * Reset on every get(class_3218) call to that level's dimension and never written by
     * method_75. findAt passes it to isInDimension as the fallback.
     */
    private transient class_5321<class_1937> boundDimension = null;

    public static final class_18.class_8645<RegionData> FACTORY =
            new class_18.class_8645<>(RegionData::new, RegionData::load, null);

    private RegionData() {}

    /**
     * Only server levels are accepted; any other level throws IllegalStateException.
     */
    public static RegionData get(class_1937 level) {
        if (level instanceof class_3218 sl) {
            return get(sl);
        }
        throw new IllegalStateException("RegionData.get(Level) called with non-server Level: " + level);
    }

    public static RegionData get(class_3218 level) {
        // Loading and saving share this fixed id, so renaming it would leave previously saved
        // regions behind.
        RegionData data = level.method_17983().method_17924(FACTORY, "zenvotix_regions");
        data.boundDimension = level.method_27983();

        // Entries saved without a dimension are assigned to this level's dimension.
        for (RegionEntry e : data.byName.values()) {
            if (e == null) continue;
            if (e.dimension == null) {
                e.dimension = data.boundDimension;
                // Called once for each entry that is backfilled; entries that already have a
                // dimension are left untouched.
                data.method_80();
            }
        }
        return data;
    }

    public boolean has(String name) {
        return byName.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public RegionEntry get(String name) {
        return byName.get(name.toLowerCase(Locale.ROOT));
    }

    public void put(RegionEntry e) {
        byName.put(e.name.toLowerCase(Locale.ROOT), e);
        method_80();
    }

    public void remove(String name) {
        byName.remove(name.toLowerCase(Locale.ROOT));
        method_80();
    }

    public Set<String> names() {
        return Collections.unmodifiableSet(byName.keySet());
    }

    public Collection<RegionEntry> all() {
        return Collections.unmodifiableCollection(byName.values());
    }

    /**
     * The first containing entry in HashMap order wins, so for overlapping regions the result
     * depends on iteration order. Returns null when nothing contains pos.
     */
    public RegionEntry findAt(class_5321<class_1937> dim, class_2338 pos) {
        class_5321<class_1937> fallback = boundDimension;
        for (RegionEntry e : byName.values()) {
            if (e == null) continue;
            if (!e.isInDimension(dim, fallback)) continue;
            if (e.contains(pos)) return e;
        }
        return null;
    }

    public static RegionData load(class_2487 tag, class_7225.class_7874 provider) {
        RegionData data = new RegionData();
        class_2499 list = tag.method_10554("regions", 10);

        for (int i = 0; i < list.size(); i++) {
            RegionEntry e = RegionEntry.fromNbt(list.method_10602(i));
            // Names that differ only by case collapse into one key, and the later list element
            // replaces the earlier one.
            data.byName.put(e.name.toLowerCase(Locale.ROOT), e);
        }
        return data;
    }

    /**
     * Writes under the same 'regions' key that load reads. boundDimension is not part of the saved
     * tag.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        for (RegionEntry e : byName.values()) {
            list.add(e.toNbt());
        }
        tag.method_10566("regions", list);
        return tag;
    }
}
