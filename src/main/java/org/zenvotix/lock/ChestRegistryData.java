/*
 * Keeps a per-level map from chest names to a position plus dimension key, obtained through
 * method_17924 with FACTORY under the id "zenvotix_chest_registry". Names are lowercased on every
 * write and lookup, so matching ignores letter case. put and remove call method_80 after changing
 * the map. fromNbt instead fills the map directly while rebuilding it from the "entries" list that
 * method_75 writes, where each element holds a "name" string and a nested "ref" compound.
 */
package org.zenvotix.lock;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public class ChestRegistryData extends class_18 {

    /**
     * Immutable pair of block position and dimension key, which toNbt and fromNbt round-trip
     * through the keys x, y, z and dim.
     */
    public static class ChestRef {
        public final class_2338 pos;
        public final class_5321<class_1937> dimension;

        public ChestRef(class_2338 pos, class_5321<class_1937> dimension) {
            this.pos = pos;
            this.dimension = dimension;
        }

        public class_2487 toNbt() {
            class_2487 t = new class_2487();
            t.method_10569("x", pos.method_10263());
            t.method_10569("y", pos.method_10264());
            t.method_10569("z", pos.method_10260());
            // The dimension is saved as the string form of method_29177(), and fromNbt parses that
            // text back with class_2960.method_60654, so both sides must agree on the format.
            t.method_10582("dim", dimension.method_29177().toString());
            return t;
        }

        public static ChestRef fromNbt(class_2487 t) {
            class_2338 p = new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z"));
            class_2960 rl = class_2960.method_60654(t.method_10558("dim"));
            class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, rl);
            return new ChestRef(p, dim);
        }
    }

    private final Map<String, ChestRef> byName = new HashMap<>();

    /**
     * The level is cast to class_3218, so passing any other level type throws ClassCastException.
     */
    public static ChestRegistryData get(class_1937 level) {
        class_3218 sl = (class_3218) level;
        return sl.method_17983().method_17924(FACTORY, "zenvotix_chest_registry");
    }

    private ChestRegistryData() {}

    /**
     * Registering a name that already exists, in any letter case, replaces its previous ref.
     */
    public void put(String name, ChestRef ref) {
        byName.put(name.toLowerCase(), ref);
        this.method_80();
    }

    public void remove(String name) {
        byName.remove(name.toLowerCase());
        this.method_80();
    }

    public ChestRef get(String name) {
        return byName.get(name.toLowerCase());
    }

    public boolean has(String name) {
        return byName.containsKey(name.toLowerCase());
    }

    /**
     * Read-only live view of the lowercased names; it reflects later put and remove calls.
     */
    public Set<String> keys() {
        return Collections.unmodifiableSet(byName.keySet());
    }

    public static ChestRegistryData fromNbt(class_2487 tag) {
        ChestRegistryData d = new ChestRegistryData();
        class_2499 list = tag.method_10554("entries", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            String name = e.method_10558("name");
            ChestRef ref = ChestRef.fromNbt(e.method_10562("ref"));
            // Keys are lowercased again here, and a name repeated in the list keeps only its last
            // entry.
            d.byName.put(name.toLowerCase(), ref);
        }
        return d;
    }

    public static ChestRegistryData load(class_2487 tag, class_7225.class_7874 provider) {
        return fromNbt(tag);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        for (var e : byName.entrySet()) {
            class_2487 t = new class_2487();
            t.method_10582("name", e.getKey());
            t.method_10566("ref", e.getValue().toNbt());
            list.add(t);
        }
        tag.method_10566("entries", list);
        return tag;
    }

    public static final class_18.class_8645<ChestRegistryData> FACTORY =
            new class_18.class_8645<>(ChestRegistryData::new, ChestRegistryData::load, null);
}
