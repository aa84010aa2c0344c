/*
 * Bundles the dungeon list and the player's current run progress into one packet for the GUI.
 * CODEC hands writing to encode and reading to decode, which must go through the same fields in
 * the same order with the same string length limits. Each entry carries its lock and cooldown
 * state, level range, key cost, unlock requirement, legendary data and at most six reward lines.
 */
package org.zenvotix.dungeon;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Dungeon list plus the current run state, sent to the GUI on channel zenvotix:dungeon_gui_data.
 */
public record DungeonGuiDataPayload(
        List<Entry> entries,
        boolean inRun,
        String currentDungeonId,
        int currentKOs,
        int koNeededForLegend,
        boolean legendarySpawned
) implements class_8710 {

    // helper pro GUI
    public int legendaryDefeatedCount() { return currentKOs; }

    // helper pro GUI
    public int legendaryKillsRequired() { return koNeededForLegend; }

    public static final class_8710.class_9154<DungeonGuiDataPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("zenvotix", "dungeon_gui_data"));

    public static final class_9139<class_2540, DungeonGuiDataPayload> CODEC =
            class_9139.method_56437(
                    (buf, pkt) -> encode(buf, pkt),
                    buf -> decode(buf)
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    public record Entry(
            String id,
            boolean locked,
            long cooldownLeftSeconds,
            int levelMin,
            int levelMax,
            int keyCost,
            String requiredUnlockId,
            int legendaryKillsRequired,
            String legendarySpecies,
            int legendaryLevel,
            List<String> rewardLines
    ) {
        /**
         * For example, an unlocked entry with 0 seconds left is available, while one with 5
         * seconds left is not.
         */
        public boolean available() {
            return !locked && cooldownLeftSeconds <= 0L;
        }
    }

    /**
     * Writes the entry count, then each entry's fields, then the run-state trailer. Null values
     * are replaced before writing: a null list becomes 0 entries, a null unlock id becomes "none",
     * and a null species or current id becomes "".
     */
    public static void encode(class_2540 buf, DungeonGuiDataPayload pkt) {
        List<Entry> list = (pkt.entries() == null) ? List.of() : pkt.entries();

        buf.method_10804(list.size());
        for (Entry e : list) {
            buf.method_10788(e.id(), 64);
            buf.method_52964(e.locked());
            buf.method_10791(e.cooldownLeftSeconds());
            buf.method_10804(e.levelMin());
            buf.method_10804(e.levelMax());
            buf.method_10804(e.keyCost());
            buf.method_10788(e.requiredUnlockId() == null ? "none" : e.requiredUnlockId(), 64);
            buf.method_10804(e.legendaryKillsRequired());
            buf.method_10788(e.legendarySpecies() == null ? "" : e.legendarySpecies(), 64);
            buf.method_10804(e.legendaryLevel());

            List<String> r = (e.rewardLines() == null) ? List.of() : e.rewardLines();
            // Caps reward lines at six, so an entry with 8 lines sends only its first 6, and the
            // count written matches what follows.
            int rc = Math.min(6, r.size());
            buf.method_10804(rc);
            for (int i = 0; i < rc; i++) {
                // The limit of 160 here must match the limit of 160 that decode reads with.
                buf.method_10788(r.get(i), 160);
            }
        }

        // These run-state fields follow the last entry, so decode can only reach them after
        // reading every entry completely.
        buf.method_52964(pkt.inRun());
        buf.method_10788(pkt.currentDungeonId() == null ? "" : pkt.currentDungeonId(), 64);

        buf.method_10804(pkt.currentKOs());
        buf.method_10804(pkt.koNeededForLegend());
        buf.method_52964(pkt.legendarySpawned());
    }

    /**
     * Reads fields in exactly the order encode writes them. The strings it returns are never null:
     * "none" and "" come back as sent rather than being turned into null.
     */
    public static DungeonGuiDataPayload decode(class_2540 buf) {
        int n = buf.method_10816();
        // Math.max keeps the initial capacity from going negative if the count read is below zero.
        List<Entry> entries = new ArrayList<>(Math.max(0, n));

        for (int i = 0; i < n; i++) {
            String id = buf.method_10800(64);
            boolean locked = buf.readBoolean();
            long cd = buf.method_10792();
            int levelMin = buf.method_10816();
            int levelMax = buf.method_10816();
            int keyCost = buf.method_10816();
            String reqUnlock = buf.method_10800(64);
            int legNeed = buf.method_10816();
            String legSpecies = buf.method_10800(64);
            int legLevel = buf.method_10816();

            int rc = buf.method_10816();
            List<String> rewards = new ArrayList<>(rc);
            for (int r = 0; r < rc; r++) {
                rewards.add(buf.method_10800(160));
            }

            entries.add(new Entry(id, locked, cd, levelMin, levelMax, keyCost, reqUnlock, legNeed, legSpecies, legLevel, rewards));
        }

        boolean inRun = buf.readBoolean();
        String curId = buf.method_10800(64);

        int kos = buf.method_10816();
        int koNeed = buf.method_10816();
        boolean legSpawned = buf.readBoolean();

        return new DungeonGuiDataPayload(entries, inRun, curId, kos, koNeed, legSpawned);
    }
}
