/*
 * Holds the chest locks of one level, keyed by block position, and persists them as a "locks" list
 * under the id "zenvotix_chest_locks". put and remove call method_80 after each change, while
 * fromNbt and load rebuild the map from the list that method_75 writes. Each saved element is the
 * LockEntry's own compound with x, y and z added beside owner and exp, so those key names must
 * stay distinct.
 */
package org.zenvotix.lock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class LockData extends class_18 {

    private final Map<class_2338, LockEntry> locks = new HashMap<>();

    public static LockData get(class_1937 level) {
        class_3218 sl = (class_3218) level;
        return sl.method_17983().method_17924(FACTORY, "zenvotix_chest_locks");
    }

    private LockData() {}

    /**
     * Reports presence only: an entry stays here after its expiresGameTime has passed, until
     * remove is called.
     */
    public boolean isLocked(class_2338 pos) { return locks.containsKey(pos); }

    public LockEntry get(class_2338 pos) { return locks.get(pos); }

    /**
     * Any lock already stored at the same position is replaced.
     */
    public void put(class_2338 pos, LockEntry e) {
        locks.put(pos, e);
        this.method_80();
    }

    public void remove(class_2338 pos) {
        locks.remove(pos);
        this.method_80();
    }

    public static LockData fromNbt(class_2487 tag) {
        LockData d = new LockData();
        class_2499 list = tag.method_10554("locks", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 t = list.method_10602(i);
            var p = new class_2338(t.method_10550("x"), t.method_10550("y"), t.method_10550("z"));
            d.locks.put(p, LockEntry.fromNbt(t));
        }
        return d;
    }

    public static LockData load(class_2487 tag, class_7225.class_7874 provider) {
        return fromNbt(tag);
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        for (var e : locks.entrySet()) {
            class_2487 t = e.getValue().toNbt();
            t.method_10569("x", e.getKey().method_10263());
            t.method_10569("y", e.getKey().method_10264());
            t.method_10569("z", e.getKey().method_10260());
            list.add(t);
        }
        tag.method_10566("locks", list);
        return tag;
    }

    public static final class_18.class_8645<LockData> FACTORY =
            new class_18.class_8645<>(LockData::new, LockData::load, null);
}
