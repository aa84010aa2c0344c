/*
 * Keeps a saved counter that hands out dungeon instance indices. get loads or creates the single
 * copy stored under DATA_NAME in the overworld's data storage. allocate returns the current value
 * and advances it, and method_75 and load write and read the counter as NextIndex. The counter
 * only grows, so indices are never reused.
 */
package org.zenvotix.dungeon;

import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_4284;
import net.minecraft.class_7225;

public class DungeonInstanceAllocationState extends class_18 {

    public static final String DATA_NAME = "zenvotix_dungeon_instance_alloc";
    private static final String KEY_NEXT_INDEX = "NextIndex";

    /**
     * Starts at 1, which is also the lowest index computeBasePos accepts.
     */
    private int nextIndex = 1;

    public DungeonInstanceAllocationState() {
        this.nextIndex = 1;
    }

    // ALWAYS overworld, never null-level
    public static DungeonInstanceAllocationState get(class_3218 overworld) {
        if (overworld == null) throw new IllegalArgumentException("overworld is null");
        return overworld.method_17983().method_17924(
                new class_18.class_8645<>(
                        DungeonInstanceAllocationState::new,
                        DungeonInstanceAllocationState::load,
                        class_4284.field_19212
                ),
                DATA_NAME
        );
    }

    /**
     * Synchronized so that concurrent callers receive distinct values. For example, with nextIndex
     * at 5 the caller gets 5 and the counter moves to 6.
     */
    public synchronized int allocate(UUID playerId) {
        int idx = nextIndex++;
        method_80();
        return idx;
    }

    public synchronized int getNextIndex() {
        return nextIndex;
    }

    @Override
    public synchronized class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569(KEY_NEXT_INDEX, nextIndex);
        return tag;
    }

    public static DungeonInstanceAllocationState load(class_2487 tag, class_7225.class_7874 registries) {
        DungeonInstanceAllocationState state = new DungeonInstanceAllocationState();
        if (tag == null) return state;

        // A stored value below 1 is raised to 1, so a bad or zero value cannot produce an index
        // under 1.
        int n = tag.method_10550(KEY_NEXT_INDEX);
        state.nextIndex = Math.max(1, n);

        return state;
    }
}
